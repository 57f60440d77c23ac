/*
 * Shows a receipt's JSON as a spoken and displayed list: one entry per purchased item, then the
 * total, the purchase date and time, and the seller. onArgumentsLoaded parses the receiptdata
 * argument, keeps the inner receipt object and its items array, and builds the list labels.
 * updateItem maps the current index onto an item, the total or the date, and builds HTML for the
 * body view plus a speech string. selectItem opens a notice with either that text or the seller
 * HTML from buildReceiptHtml.
 */
package app.accounting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListScreen;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;

public class ReceiptDetailsActivity extends ListScreen {
	public JSONObject receipt = null;
	/**
	 * List positions 0 to length-1 map to this array; the three positions after it are total, date
	 * and seller.
	 */
	public JSONArray items3 = null;
	/**
	 * Stays at the screen's creation time unless a date argument is given.
	 */
	public Calendar cal = Calendar.getInstance();

	/**
	 * Builds label and value lines for the seller: name, subsidiary address from unit, registered
	 * address, business id, tax id, and VAT id only when that key exists. Returns an empty string
	 * when there is no organization object.
	 */
	static public String buildReceiptHtml(JSONObject rec){
		JSONObject org = rec.optJSONObject("organization");
		JSONObject unit = rec.optJSONObject("unit");

		if(org == null)
			return "";

		StringBuilder sb = new StringBuilder(2048);
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("title_enter_title") + " "));
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, org.optString("name", "")) + "<br/>");
		String seat = null;
		if(unit != null){
			// Joins the unit address fields and strips every literal text null from the result.
			seat = (unit.optString("streetName", "") + " " + unit.optString("propertyRegistrationNumber", "") + ", " +
			unit.optString("postalCode", "") + ", " +
			unit.optString("municipality", "") + ", " +
			unit.optString("country", "")).replaceAll("null", "");
			// If only spaces and commas remain, as with five empty fields giving " , , , ", the
			// subsidiary line is left out.
			if(seat.matches("^[ ,][ ,]*$"))
				seat = null;
		}
		if(seat != null)
			sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("title_subsidiary") + " "));
		if(seat != null)
			sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, seat) + "<br/>");
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("title_residence") + " "));
		// The registered address is always printed, built the same way but without the null
		// stripping or the empty check.
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, org.optString("streetName", "") + " " + org.optString("propertyRegistrationNumber", "") + ", " +
			org.optString("postalCode", "") + ", " +
			org.optString("municipality", "") + ", " +
			org.optString("country", "")) + "<br/>");
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_businessid") + ": "));
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, org.optString("ico", "")) + "<br/>");
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_taxid") + ": "));
		sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, org.optString("dic", "-")) + "<br/>");
		if(org.has("icdph")){
			sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_watregno") + ": "));
			sb.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, org.optString("icdph", "-")) + "<br/>");
		}

		return sb.toString();
	}

	/**
	 * Sets the title and a strings resource before the base class handles the intent; the real
	 * labels are filled into items in onArgumentsLoaded.
	 */
	@Override
	public boolean canHandleIntent(Intent intent){
		intent.putExtra("title", translate("title_details"));
		intent.putExtra("strings", new int[]{R.array.nostrings});
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int position, boolean silent){
		if (!moveAndShow(position, silent))
			return;

		JSONObject item;

		// Item entry: quantity in pieces and price in euros; the speech reads quantity x label,
		// price €, with the quantity defaulting to 1.
		if(itemIndex < items3.length()){
			item = items3.optJSONObject(itemIndex);
			displayText = AppUtils.formatColoredText(KioskActivity.colors.labelColor, displayText) + "<br/>";
			displayText += AppUtils.formatColoredText(KioskActivity.colors.valueColor, item.optString("quantity", "")) + " ks" + "<br/>";
			displayText += AppUtils.formatColoredText(KioskActivity.colors.labelColor, item.optString("price", "")) + "\u20ac";
			currentText = item.optInt("quantity", 1) + " x " + currentText + ", " + item.optString("price", "") + " \u20ac";
		}else if(itemIndex == items3.length()){
			// Price without tax is the sum of the basic and reduced tax bases, each 0 when
			// missing; 10.0 and 2.5 give 12.5.
			double priceNoTax = receipt.optDouble("taxBaseBasic", 0.0) + receipt.optDouble("taxBaseReduced", 0.0);
			displayText = AppUtils.formatColoredText(KioskActivity.colors.labelColor, displayText) + "<br/>";
			displayText += AppUtils.formatColoredText(KioskActivity.colors.valueColor, receipt.optString("totalPrice", "")) + "\u20ac" + "<br/>";
			displayText += AppUtils.formatColoredText(KioskActivity.colors.labelColor, "" + priceNoTax + "\u20ac " + translate("msg_withouttax"));
			currentText = currentText + ": " + receipt.optString("totalPrice", "") + "\u20ac, " + priceNoTax + "\u20ac " + translate("msg_withouttax");
		} else if(itemIndex == items3.length() + 1) {
			displayText = AppUtils.formatColoredText(KioskActivity.colors.labelColor, displayText) + "<br/>";
			// Two-digit day, month, four-digit year, then 24-hour hours and minutes.
			displayText += AppUtils.formatColoredText(KioskActivity.colors.valueColor, String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM", cal));
			currentText = currentText + ": " + String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM", cal);
		}//last item - see org
		if(!silent)
			AppContext.instance.speech.speak(currentText + " " + buildCountText());

		bodyView.setText(Html.fromHtml(displayText));
	}

	@Override
	public void selectItem(int index){
		// Uses itemIndex, not the index argument, to decide whether to show the seller HTML.
		if(itemIndex == items.length - 1){//see org
			showNotice(12, "", buildReceiptHtml(receipt));
		}else{
			showNotice(12, "", displayText);
		}
	}

	@Override
	public void onArgumentsLoaded(Bundle args){
		String s = args.getString("receiptdata", null);
		if(args.containsKey("date"))
			cal.setTimeInMillis(args.getLong("date"));
		try{
			receipt = new JSONObject(s);
			// The argument holds a wrapper whose receipt field is the actual receipt; a missing
			// receiptdata, receipt or items array ends in finishActivity through the catch.
			receipt = receipt.optJSONObject("receipt");
			items3 = receipt.optJSONArray("items");
			if(receipt == null || items3 == null) throw new Exception();
			// Three extra slots follow the items, for total, date and seller.
			items = new String[items3.length() + 3];
			int n = 0;
			for(int i = 0; i < items3.length(); i++){
				// Labels are numbered from 1 and joined to the name with a backtick, e.g. 1`Bread.
				items[i] = ++n + "`" + items3.optJSONObject(i).optString("name", "");
			}
			items[items.length - 3] = translate("item_accounting_receiptDetails_total");
			items[items.length - 2] = translate("item_mainScreen_dateTime");
			items[items.length - 1] = translate("item_accounting_receiptDetails_sellerInfo");
		}catch(Exception e){
			finishActivity();
		}
	}

}
