package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the receipt lookup server (api.receiptlookup.example, the Slovak eKasa receipt
 * service) that app.accounting.ReceiptScannerActivity asks: GET /ekasa/receipt?scannedCode=CODE
 * answers {"receipt": {...}} for a receipt it holds, and 404 with {"receipt": null} for any other
 * code. It holds two made-up receipts, "R-0001" and "R-0002"; a run can hold more with put().
 */
public final class ReceiptServer implements HttpHandler {
	public static final String HOST = "api.receiptlookup.example";

	/** Receipts held, by scanned code: the JSON object given as "receipt". */
	public static final Map<String, String> receipts = new ConcurrentHashMap<>();

	static {
		put("R-0001", receipt("01.03.2024 10:15:00", "12.40", "Corner Grocery", "Main Street", "Bratislava",
				"[{\"name\":\"Bread\",\"quantity\":1,\"price\":2.40},{\"name\":\"Milk\",\"quantity\":2,\"price\":5.00}]"));
		put("R-0002", receipt("02.03.2024 17:40:30", "7.90", "Town Pharmacy", "Market Square", "Trnava",
				"[{\"name\":\"Vitamins\",\"quantity\":1,\"price\":7.90}]"));
	}

	private ReceiptServer() {}

	/** Registers this stand-in with the stand-in servers under its host. */
	public static void register() {
		StandIns.register(HOST, new ReceiptServer());
	}

	/** Holds a receipt (the JSON object given as "receipt") under its scanned code. */
	public static void put(String code, String receiptJson) {
		receipts.put(code, receiptJson);
	}

	/** A receipt object in the server's form. */
	public static String receipt(String issueDate, String totalPrice, String seller, String street, String municipality, String itemsJson) {
		// Everything at the basic 20 % rate: the tax base is the total without the tax.
		double taxBase = Math.round(Double.parseDouble(totalPrice) / 1.2 * 100.0) / 100.0;
		return "{\"issueDate\":\"" + issueDate + "\",\"totalPrice\":" + totalPrice + ",\"taxBaseBasic\":" + taxBase
				+ ",\"organization\":{\"name\":\"" + seller + "\",\"ico\":\"12345678\",\"dic\":\"2020123456\",\"icdph\":\"SK2020123456\""
				+ ",\"streetName\":\"" + street + "\",\"propertyRegistrationNumber\":\"1\",\"postalCode\":\"81101\",\"municipality\":\"" + municipality + "\",\"country\":\"Slovensko\"}"
				+ ",\"unit\":{\"streetName\":\"" + street + "\",\"propertyRegistrationNumber\":\"1\",\"postalCode\":\"81101\",\"municipality\":\"" + municipality + "\",\"country\":\"Slovensko\"}"
				+ ",\"items\":" + itemsJson + "}";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/ekasa/receipt")) {
			StandIns.reply(exchange, 404, "application/json", "{\"receipt\":null}");
			return;
		}
		String code = StandIns.query(exchange.getRequestURI().getRawQuery()).get("scannedCode");
		String receipt = code == null ? null : receipts.get(code);
		if (receipt == null) StandIns.reply(exchange, 404, "application/json", "{\"receipt\":null}");
		else StandIns.reply(exchange, 200, "application/json", "{\"receipt\":" + receipt + "}");
	}
}
