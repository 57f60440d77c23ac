package app.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
	/** Types a term on a new line of the calculator and evaluates it (enter). */
	private static void evaluate(Activity calc, CalculatorActivity screen, String term) {
		String text = screen.editText.getText().toString();
		screen.editText.setText(text.isEmpty() || text.endsWith("\n") ? text + term : text + "\n" + term);
		screen.editText.setSelection(screen.editText.getText().length());
		Program.key(calc, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void termsWithVariablesGiveTheirResultsAndAWrongTermIsRefused() {
		Activity calc = Program.open(Program.start(), 118, null, null);
		CalculatorActivity screen = (CalculatorActivity) Program.screen(calc);
		evaluate(calc, screen, "a=2+3*4");
		assertEquals("a=14", screen.lastResult);
		evaluate(calc, screen, "(a-4)/4^2");
		assertEquals("=0.625", screen.lastResult);
		evaluate(calc, screen, "b+");  // b = b + r (b starts at 1)
		assertEquals("b=1.625", screen.lastResult);
		assertTrue(screen.editText.getText().toString().contains("b=1.625"));

		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {}
		evaluate(calc, screen, "2+*3");
		Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.translate("msg_wrongterm"), notice.getStringExtra("text"));
		evaluate(calc, screen, "(1+2");
		assertEquals("b=1.625", screen.lastResult);
		assertArrayEquals(new String[] {"a=2+3*4", "(a-4)/4^2", "b+"}, screen.history.toArray());
	}

	@Test
	public void aFunctionASquareBeforeAParenthesisAndADivisionByZeroAreEvaluatedRight() {
		Activity calc = Program.open(Program.start(), 118, null, null);
		CalculatorActivity screen = (CalculatorActivity) Program.screen(calc);
		evaluate(calc, screen, "sin 30");
		assertEquals("=0.5", screen.lastResult);
		evaluate(calc, screen, "2*(1+3²)");
		assertEquals("=20", screen.lastResult);

		evaluate(calc, screen, "a=1/0");
		assertEquals(0, screen.variables[0], 0);  // a keeps its value
		assertEquals("=20", screen.lastResult);
		assertArrayEquals(new String[] {"sin 30", "2*(1+3²)"}, screen.history.toArray());
	}

	@Test
	public void aNumberIsSubtractedAfterAClosingParenthesisAndASquare() {
		Activity calc = Program.open(Program.start(), 118, null, null);
		CalculatorActivity screen = (CalculatorActivity) Program.screen(calc);
		evaluate(calc, screen, "(1+2)-3");
		assertEquals("=0", screen.lastResult);
		evaluate(calc, screen, "3²-1");
		assertEquals("=8", screen.lastResult);
	}
}
