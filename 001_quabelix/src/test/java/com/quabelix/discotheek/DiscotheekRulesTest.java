/*
 * Checks the rules the Discotheek program rests on: the order in which a value is looked up in
 * defaults, saved settings and arguments, texts made from keys, colour lists read from and written
 * to text, the lower bound of the flash interval, and pausing the light with the space key.
 */
package com.quabelix.discotheek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * The rules that the Discotheek jobs rest on: arguments, value lookup, texts, colours, interval
 * bounds and pause.
 */
class DiscotheekRulesTest {

	@Test
	void argumentsAndValueLookupOrder() {
		Discotheek disco = new Discotheek();
		// With nothing saved or given, the value comes from the program's defaults; a saved
		// setting then takes over.
		assertEquals("Discotheek", disco.getValue("Application.name"));
		disco.getSettings().setProperty("Application.name", "Saved");
		assertEquals("Saved", disco.getValue("Application.name"));
		// Arguments outweigh saved settings; a leading dash is optional, = or : separates name
		// from value ("a:b=c" gives name a:b, so = is tried first), and a bare -debug reads as
		// true.
		disco.parseArguments(new String[] {"-Application.name=Given", "a:b=c", "time:60", "-debug"});
		assertEquals("Given", disco.getValue("Application.name"));
		assertEquals("c", disco.getValue("a:b"));
		assertEquals("60", disco.getValue("time"));
		assertEquals("true", disco.getValue("debug"));
		// setValue changes the value read back, but only some names reach the saved settings: time
		// stays out of them while colors goes in.
		disco.setValue("time", "70");
		assertEquals("70", disco.getValue("time"));
		assertEquals(null, disco.getSettings().getProperty("time"));
		disco.setValue("colors", "red");
		assertEquals("red", disco.getSettings().getProperty("colors"));
	}

	@Test
	void textFallsBackToWords() {
		Discotheek disco = new Discotheek();
		assertEquals("Save as", disco.getText("SaveAs"));
		assertEquals("&Save as", disco.getText("&SaveAs"));
		assertEquals("Home page", disco.getText("HomePage"));
	}

	@Test
	void colourParsingAndFormatting() {
		// Entries are separated by semicolons, each a lower-case colour constant name such as
		// light_gray or # with six hex digits.
		assertEquals(List.of(Color.RED, new Color(0x5511aa), Color.LIGHT_GRAY), ColorCodec.parse("red;#5511aa;light_gray"));
		// An unknown name is skipped, but a # entry that is no hex number throws.
		assertEquals(List.of(Color.BLUE), ColorCodec.parse("nosuchcolour;blue"));
		assertThrows(NumberFormatException.class, () -> ColorCodec.parse("#zz"));
		// Formatting gives six hex digits without #: Color.RED's value 0xffff0000 with true gives
		// ff0000, and 0x1234 with false is padded to 001234.
		assertEquals("ff0000", ColorCodec.format(Color.RED.getRGB(), true));
		assertEquals("001234", ColorCodec.format(0x1234, false));
	}

	@Test
	void intervalNeverGoesBelowZero() {
		FlashSettings settings = new FlashSettings();
		settings.setInterval(30);
		SpotLight light = new SpotLight(settings);
		// Page down lowers the interval by 50 and the down arrow by 5 (traced in the key test), so
		// 30 - 50 and 3 - 5 both stop at 0.
		DiscotheekTest.press(light.getLight(), KeyEvent.VK_PAGE_DOWN);
		assertEquals(0, settings.getInterval());
		settings.setInterval(3);
		DiscotheekTest.press(light.getLight(), KeyEvent.VK_DOWN);
		assertEquals(0, settings.getInterval());
		light.getLight().dispose();
	}

	@Test
	void pauseShowsGrayAndResumeRestoresTheTweakedSettings() {
		FlashSettings settings = FlashSettings.lavaLamp(2);
		SpotLight light = new SpotLight(settings);
		JFrame frame = light.getLight();
		// Space pauses: the light shows only light gray while the screen number is kept.
		DiscotheekTest.press(frame, KeyEvent.VK_SPACE);
		assertEquals(List.of(Color.LIGHT_GRAY), light.getSettings().getColors());
		assertEquals(2, light.getSettings().getScreen());
		// S during the pause, then space to resume: the light returns to the very settings object
		// it was given.
		DiscotheekTest.press(frame, KeyEvent.VK_S);
		DiscotheekTest.press(frame, KeyEvent.VK_SPACE);
		assertSame(settings, light.getSettings());
		frame.dispose();
	}
}
