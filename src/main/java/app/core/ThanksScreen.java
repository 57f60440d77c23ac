package app.core;

import android.content.Intent;
import android.net.Uri;

import sk.rentario.corvus.R;

public class ThanksScreen extends ListScreen {

    @Override
    public boolean canHandleIntent(Intent intent) {
        intent.putExtra("iconsmode", true);
        intent.putExtra("strings", new int[] { R.array.thanksstr });
        intent.putExtra("title", translate("title_thanks"));
        return super.canHandleIntent(intent);
    }

    @Override
    public void selectItem(int item) {
        String url = null;
        switch (item) {
            case 5042:
                url = "http://nadacnyfondtelekom.sk/";
                break;
            case 5043:
                url = "http://www.nadaciapontis.sk/";
                break;
            case 5044:
                url = "https://mondelez.topjobs.sk/";
                break;
            case 5045:
                url = "http://www.cukru.sk/";
                break;
            case 5051:
                url = "https://www.slsp.sk/sk/nadacia";
                break;
            case 5064:
                url = "https://www.bauschfoundation.org";
                break;
            case 5065:
                url = "http://selrarex.app";
                break;
            case 5066:
                url = "http://www.meteoblue.com";
                break;
            case 5067:
                url = "http://www.adc.sk";
                break;
            case 5071:
                url = "https://www.sk-nic.sk";
                break;
            case 5072:
                url = "https://google.org";
                break;
        }
        if (url == null) {
            showNotice(4, "", translate("msg_thanks"));
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityHost(i);
        }
    }

}
