/*
 * Checks that the compiled R constants and the resources under res/ agree. The first test resolves
 * every int field of R's nested classes, checks name and type for each id that resolves, then
 * parses values/public.xml and matches each pinned entry against R and the resources. Equal counts
 * mean the resolving ids and the pinned ids are the same set in number. The second test scans main
 * sources for resource references, and the third checks strings the logic reads or formats.
 */
package com.obronia.ybk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** R.java is the first commit's: res/ must put every resource it defines at R.java's number. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinningTest {

	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void everyResolvingRFieldNamesItsOwnResource() throws Exception {
		int resolved = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				// styleable holds attribute indices, not resource ids, so it is skipped; int[]
				// fields fail the type test.
				if (field.getType() != int.class || type == R.styleable.class)
					continue;
				int id = field.getInt(null);
				String name = entryName(id);
				// An id that resolves to nothing is left out of the count, so only resolving ids
				// must appear in public.xml.
				if (name == null)
					continue;
				assertEquals(type.getSimpleName() + "." + field.getName(), field.getName(), name);
				assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				resolved++;
			}
		}
		String publicXml = read(Paths.get("src/main/res/values/public.xml"));
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(publicXml);
		int pinned = 0;
		while (m.find()) {
			// Parsed as a long and then cast, so any eight hex digits map to the same int bit
			// pattern as R's constant, even above 0x7fffffff.
			int id = (int) Long.parseLong(m.group(3), 16);
			assertEquals(m.group(2), id, Class.forName(R.class.getName() + "$" + m.group(1)).getField(m.group(2)).getInt(null));
			assertEquals(m.group(2), res.getResourceEntryName(id));
			pinned++;
		}
		// Each pinned entry was shown to resolve to an R field above, so equal counts leave no
		// resolving R id unpinned.
		assertEquals(pinned, resolved);
	}

	@Test
	public void everyResourceTheCodeNamesResolves() throws Exception {
		// \s* lets the type follow "R." after spaces or a line break, as wrapped source lines may
		// have.
		Pattern ref = Pattern.compile("R\\.\\s*(layout|string|drawable|color|anim)\\.(\\w+)");
		List<Path> sources;
		try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
			// Path.endsWith compares whole name elements, so only a file named exactly R.java is
			// excluded.
			sources = walk.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).collect(Collectors.toList());
		}
		int refs = 0;
		for (Path source : sources) {
			Matcher m = ref.matcher(read(source));
			while (m.find()) {
				int id = Class.forName(R.class.getName() + "$" + m.group(1)).getField(m.group(2)).getInt(null);
				assertEquals(m.group() + " in " + source, m.group(2), entryName(id));
				refs++;
			}
		}
		// More than 100 matches guards against the walk or the pattern silently finding nothing.
		assertTrue(refs > 100);
		assertEquals("activity_main", entryName(R.layout.activity_main));
		assertEquals("rise_up", entryName(R.drawable.rise_up));
	}

	@Test
	public void stringsTheLogicReadsHaveTheirShape() {
		assertEquals("您已通过实名认证", res.getString(R.string.account_authed));
		assertTrue(res.getString(R.string.articles_of_open_agreement).length() >= 24);
		// Formatting with 59 must keep the number, so the string needs a placeholder that takes an
		// int.
		assertTrue(String.format(res.getString(R.string.string_signup_get_auth_code_time), 59).contains("59"));
		assertTrue(String.format(res.getString(R.string.string_trade_number), 3).contains("3"));
	}

	private String entryName(int id) {
		try {
			return res.getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private static String read(Path path) throws IOException {
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}
}
