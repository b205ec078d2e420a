/*
 * Stand-in for the app's server, market side: exchanges, goods, banks and articles come from
 * data.json; quotes, index tiles, rankings, day bars and minute points are computed from each
 * good's code and base price and the day, so they are the same for a good all day long.
 */
package standin;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.Backend.Fail;

final class Market {

	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final int MINUTES = 240;
	private static final int DAY_BARS = 120;

	Version version;
	List<Bank> banks;
	List<Exchange> exchanges;
	List<Article> articles;

	static final class Version {
		int version;
		int isForce;
		String title;
		String content;
		String downloadUrl;
	}

	static final class Bank {
		String bankNo;
		String bankName;
	}

	static final class Exchange {
		int id;
		String shortName;
		String name;
		String number;
		int status;
		int isOpen;
		String supportBank;
		List<Good> goods;
	}

	static final class Good {
		String code;
		String name;
		double price;
	}

	static final class Article {
		int id;
		int category;
		String exchange;
		String title;
		String created;
		int viewCount;
	}

	static Market load(File file) {
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Market.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
		}
	}

	static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static long today() {
		return LocalDate.now(ZONE).toEpochDay();
	}

	// ---- look-ups ----

	Exchange exchange(String shortName) {
		for (Exchange e : exchanges) {
			if (e.shortName.equalsIgnoreCase(shortName)) {
				return e;
			}
		}
		throw new Fail(901, "交易所不存在：" + shortName, null);
	}

	Exchange exchange(int id) {
		for (Exchange e : exchanges) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	private Good good(Exchange e, String code) {
		for (Good g : e.goods) {
			if (g.code.equals(code)) {
				return g;
			}
		}
		return null;
	}

	Bank bank(String bankNo) {
		for (Bank b : banks) {
			if (b.bankNo.equals(bankNo)) {
				return b;
			}
		}
		return null;
	}

	static boolean supports(Exchange e, String bankNo) {
		return Arrays.asList(e.supportBank.split(",")).contains(bankNo);
	}

	// ---- answers ----

	List<Bank> banks() {
		return banks;
	}

	List<Object> exchangesWithStatus(int status) {
		List<Object> out = new ArrayList<Object>();
		for (Exchange e : exchanges) {
			if (e.status == status) {
				out.add(withTrade(e));
			}
		}
		return out;
	}

	List<Object> exchangesWithBank(String bankNo) {
		List<Object> out = new ArrayList<Object>();
		for (Exchange e : exchanges) {
			if (supports(e, bankNo)) {
				out.add(withTrade(e));
			}
		}
		return out;
	}

	private static Object withTrade(Exchange e) {
		return obj("id", e.id, "name", e.name, "number", e.number, "supportBank", e.supportBank);
	}

	List<Object> articles(int category) {
		List<Object> out = new ArrayList<Object>();
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		for (Article a : articles) {
			if (a.category == category) {
				long created = LocalDateTime.parse(a.created, format).atZone(ZONE).toInstant().toEpochMilli();
				String exchangeName = "";
				for (Exchange e : exchanges) {
					exchangeName = e.shortName.equals(a.exchange) ? e.name : exchangeName;
				}
				out.add(obj("id", a.id, "title", a.title, "created", created, "exchangeName", exchangeName,
						"viewCount", a.viewCount));
			}
		}
		out.sort(Comparator.comparingLong(o -> -(Long) ((Map<?, ?>) o).get("created")));
		return out;
	}

	List<Object> composites() {
		long d = today();
		List<Object> out = new ArrayList<Object>();
		for (Exchange e : exchanges) {
			double current = 0, previous = 0, base = 0, money = 0;
			long amount = 0;
			for (Good g : e.goods) {
				Day day = new Day(g, d);
				current += day.close;
				previous += day.prevClose;
				base += g.price;
				money += day.money;
				amount += day.amount;
			}
			out.add(obj("exchangeName", e.name, "shortName", e.shortName, "changeRate", round((current / previous - 1) * 100),
					"currentPrice", round(1000 * current / base), "totalMoney", round(money), "totalAmount", amount,
					"isOpen", e.isOpen));
		}
		return out;
	}

	private static Map<String, Object> detail(Exchange e, Good g, long d) {
		Day day = new Day(g, d);
		return obj("name", g.name, "code", g.code, "changeRate", round(day.rate()), "currentPrice", round(day.close),
				"exchangeName", e.name, "exchangeShortName", e.shortName);
	}

	List<Map<String, Object>> ranking(String shortName, String column, String dir, int limit) {
		Exchange e = exchange(shortName);
		long d = today();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Good g : e.goods) {
			rows.add(detail(e, g, d));
		}
		Comparator<Map<String, Object>> byCode = Comparator.comparing(r -> (String) r.get("code"));
		Comparator<Map<String, Object>> order;
		final String col = column == null ? "code" : column;
		if (col.equals("code")) {
			order = byCode;
		} else if (col.equals("currentPrice") || col.equals("changeRate")) {
			order = Comparator.<Map<String, Object>>comparingDouble(r -> (Double) r.get(col)).thenComparing(byCode);
		} else {
			throw new Fail(601, "参数格式错误：order_column", null);
		}
		if ("DESC".equalsIgnoreCase(dir)) {
			order = order.reversed();
		} else if (dir != null && !"ASC".equalsIgnoreCase(dir)) {
			throw new Fail(601, "参数格式错误：order_dir", null);
		}
		rows.sort(order);
		return new ArrayList<Map<String, Object>>(rows.subList(0, Math.max(0, Math.min(limit, rows.size()))));
	}

	/** condition is MiscUtil.getJsonList's text, e.g. {"SH":[1001,1002],"NS":[2003]}, codes unquoted. */
	List<Object> collections(String condition) {
		Matcher m = Pattern.compile("\"?(\\w+)\"?\\s*:\\s*\\[([^\\]]*)\\]").matcher(condition);
		List<Object> out = new ArrayList<Object>();
		boolean any = false;
		long d = today();
		while (m.find()) {
			any = true;
			for (Exchange e : exchanges) {
				if (!e.shortName.equals(m.group(1))) {
					continue;
				}
				for (String code : m.group(2).split(",")) {
					Good g = good(e, code.replace("\"", "").trim());
					if (g != null) {
						out.add(detail(e, g, d));
					}
				}
			}
		}
		if (!any && !condition.replaceAll("\\s", "").equals("{}")) {
			throw new Fail(601, "参数格式错误：condition", null);
		}
		return out;
	}

	List<Object> search(String text) {
		String key = text.toLowerCase();
		List<Object> out = new ArrayList<Object>();
		for (Exchange e : exchanges) {
			for (Good g : e.goods) {
				if (g.name.toLowerCase().contains(key) || g.code.contains(key)) {
					out.add(obj("goodName", g.name, "goodCode", g.code, "shortName", e.shortName, "exchangeName", e.name));
				}
			}
		}
		return out;
	}

	private Good good(String shortName, String code) {
		Good g = good(exchange(shortName), code);
		if (g == null) {
			throw new Fail(901, "藏品不存在：" + code, null);
		}
		return g;
	}

	Object overview(String shortName, String code) {
		Day day = new Day(good(shortName, code), today());
		return obj("currentPrice", round(day.close), "changeRate", round(day.rate()), "openPrice", round(day.open),
				"highPrice", round(day.high), "lowPrice", round(day.low), "totalMoney", round(day.money),
				"totalAmount", day.amount);
	}

	List<Object> timeline(String shortName, String code) {
		long d = today();
		Day day = new Day(good(shortName, code), d);
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < MINUTES; i++) {
			LocalTime time = i < MINUTES / 2 ? LocalTime.of(9, 31).plusMinutes(i) : LocalTime.of(13, 1).plusMinutes(i - MINUTES / 2);
			long seconds = LocalDate.ofEpochDay(d).atTime(time).atZone(ZONE).toEpochSecond();
			double open = i == 0 ? day.open : day.price[i - 1];
			out.add(bar(seconds, open, day.price[i], Math.max(open, day.price[i]), Math.min(open, day.price[i]), day.volume[i]));
		}
		return out;
	}

	List<Object> kline(String shortName, String code) {
		Good g = good(shortName, code);
		long today = today();
		List<Object> out = new ArrayList<Object>();
		for (long d = today - DAY_BARS + 1; d <= today; d++) {
			Day day = new Day(g, d);
			out.add(bar(LocalDate.ofEpochDay(d).atStartOfDay(ZONE).toEpochSecond(), day.open, day.close, day.high, day.low, day.amount));
		}
		return out;
	}

	private static Object bar(long seconds, double open, double close, double high, double low, long volume) {
		return obj("datetime", seconds, "date", seconds, "openPrice", round(open), "closePrice", round(close),
				"highPrice", round(high), "lowPrice", round(low), "volume", volume);
	}

	/** A 48x48 GIF filled with one colour taken from the exchange's short name; null if unknown. */
	byte[] icon(String shortName) throws Exception {
		for (Exchange e : exchanges) {
			if (e.shortName.equals(shortName)) {
				BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				int rgb = java.awt.Color.HSBtoRGB((shortName.hashCode() & 255) / 255f, 0.6f, 0.85f);
				for (int x = 0; x < 48; x++) {
					for (int y = 0; y < 48; y++) {
						image.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "gif", out);
				return out.toByteArray();
			}
		}
		return null;
	}

	// ---- prices ----

	/** Uniform in [-1, 1), fixed for a good and a step number. */
	private static double noise(String code, long n) {
		long z = code.hashCode() * 0x9E3779B97F4A7C15L + n * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		z ^= z >>> 31;
		return (z >>> 11) * 0x1.0p-53 * 2 - 1;
	}

	private static double phase(Good g) {
		return (g.code.hashCode() & 1023) / 163.0;
	}

	private static double close(Good g, long d) {
		double ph = phase(g);
		return g.price * Math.exp(0.12 * Math.sin(d / 19.0 + ph) + 0.05 * Math.sin(d / 6.0 + 2 * ph) + 0.02 * noise(g.code, d));
	}

	/** One good's trading day: 240 minute prices from the open to the close, with their volumes. */
	private static final class Day {
		final double open, close, prevClose;
		double high, low, money;
		long amount;
		final double[] price = new double[MINUTES];
		final long[] volume = new long[MINUTES];

		Day(Good g, long d) {
			prevClose = close(g, d - 1);
			close = close(g, d);
			open = prevClose * (1 + 0.008 * noise(g.code, d * 8 + 1));
			high = low = open;
			for (int i = 0; i < MINUTES; i++) {
				double t = (i + 1) / (double) MINUTES;
				double wave = Math.sin(Math.PI * t) * (0.006 * Math.sin(i / 11.0 + phase(g) + d) + 0.002 * noise(g.code, d * 1000 + i));
				price[i] = open + (close - open) * t + open * wave;
				volume[i] = Math.round((0.3 + Math.abs(noise(g.code, d * 1000 + i + 500))) * 4000 / Math.sqrt(g.price));
				high = Math.max(high, price[i]);
				low = Math.min(low, price[i]);
				amount += volume[i];
				money += price[i] * volume[i];
			}
		}

		double rate() {
			return (close / prevClose - 1) * 100;
		}
	}
}
