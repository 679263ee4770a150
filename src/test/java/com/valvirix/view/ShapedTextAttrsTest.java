/*
 * Checks that the ShapedText styleable array holds text, hint, shapeText and reverseText at
 * indices 0 to 3, the positions the widgets read them from, and that its ids rise strictly.
 */
package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvirix.ayandeh.R;

import org.junit.Test;

public class ShapedTextAttrsTest {

	@Test
	public void attributesAreInAaptIdOrderAsTheWidgetsIndexThem() {
		int[] attrs = ShapedTextAttrs.Styleable.ShapedText;
		assertEquals(android.R.attr.text, attrs[0]);
		assertEquals(android.R.attr.hint, attrs[1]);
		assertEquals(R.attr.shapeText, attrs[2]);
		assertEquals(R.attr.reverseText, attrs[3]);
		// obtainStyledAttributes only finds attributes listed in ascending id order
		for (int i = 1; i < attrs.length; i++)
			assertTrue("attribute " + i + " out of order", attrs[i - 1] < attrs[i]);
	}
}
