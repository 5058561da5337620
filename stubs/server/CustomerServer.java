// Small working replacement of the app's server, for this machine only.
// It serves POST /Customer/CustomerWithDraw over the JDK's HTTP server and
// keeps each customer's money, revenue and total withdrawn in memory.
// Run: java stubs/server/CustomerServer.java PORT ID:MONEY:REVENUE ...
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerServer {
	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^\",}]*)");

	/** Starts the server on 127.0.0.1:port (0 picks a free port). */
	public static HttpServer start(int port, String... customers) throws Exception {
		Map<String, BigDecimal[]> accounts = new HashMap<>();
		for (String c : customers) {
			String[] p = c.split(":");
			// money left, revenue, total withdrawn
			accounts.put(p[0], new BigDecimal[] {new BigDecimal(p[1]), new BigDecimal(p[2]), BigDecimal.ZERO});
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Customer/CustomerWithDraw", exchange -> {
			Map<String, String> req = new HashMap<>();
			Matcher m = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			while (m.find()) {
				req.put(m.group(1), m.group(2).trim());
			}
			String reply;
			synchronized (accounts) {
				BigDecimal[] a = accounts.get(req.get("CustomerID"));
				BigDecimal money = new BigDecimal(req.getOrDefault("FinancialMoney", "0"));
				if (a == null) {
					reply = "{\"Success\":\"false\",\"ErrorMessage\":\"用户不存在\"}";
				} else if (money.compareTo(a[0]) > 0) {
					reply = "{\"Success\":\"false\",\"ErrorMessage\":\"可提现金额不足\"}";
				} else {
					a[0] = a[0].subtract(money);
					a[2] = a[2].add(money);
					reply = "{\"Success\":\"true\",\"TotalFinancialMoney\":\"" + a[0].toPlainString()
							+ "\",\"TotalRevenue\":\"" + a[1].toPlainString()
							+ "\",\"TotalWithDraw\":\"" + a[2].toPlainString() + "\"}";
				}
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("CustomerServer on 127.0.0.1:" + args[0]);
	}
}
