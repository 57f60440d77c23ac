package sk.rentario.corvus.screenreader;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;

/** The system's side of a bound accessibility service: it keeps the service info the service sets. */
@Implements(AccessibilityService.class)
public class ShadowConnectedService extends ShadowAccessibilityService {
	private AccessibilityServiceInfo info = new AccessibilityServiceInfo();

	@Implementation
	protected AccessibilityServiceInfo getServiceInfo() {
		return info;
	}

	@Implementation
	protected void setServiceInfo(AccessibilityServiceInfo info) {
		this.info = info;
	}
}
