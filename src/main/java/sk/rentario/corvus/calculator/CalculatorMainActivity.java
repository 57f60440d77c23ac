/*
 * Turns the inherited text editor into a line calculator: a center click takes the text after the
 * last newline, evaluates it and appends the result. evaluate rewrites function names to single
 * letters, splits off assignments such as b=..., checks the parentheses, converts infix to a
 * space-separated postfix string with toPostfix, and computes that with evaluateRpn. Variables
 * a..f and the last result r share the values array: toPostfix reads it and evaluateRpn writes r.
 * Each successful input line goes into an ordered history, which can be picked from a list and
 * appended again.
 */
package sk.rentario.corvus.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.editor.EditorActivity;

public class CalculatorMainActivity extends EditorActivity 
{

    // variables a..f, the last index holds the last result (r)
    protected double values[] = {0d, 1d, 2d, 3d, 4d, 5d, 0d };
	/**
	 * Text appended after a successful evaluation, for example "=20" or "b=6".
	 */
	protected String lastResult = "";
	/**
	 * Keeps at most ten fraction digits; onCreate forces '.' as the separator, so 1/3 prints as
	 * 0.3333333333.
	 */
	protected DecimalFormat decimalFormat = new DecimalFormat("#.##########");
	/**
	 * Raw input lines, without duplicates, in the order they were first entered.
	 */
	protected Set history = new LinkedHashSet();
	
	/**
	 * Zeroes all seven slots, r included, moves the cursor to the end and appends a line that
	 * shows the reset.
	 */
	protected void getDeviceCode()
	{
		for (int i = 0; i < values.length; i++)
			values[i] = 0; 
		editText.setSelection(editText.getText().length());
		commitString("a=b=c=d=e=f=0\n");	
	}
	
	/**
	 * Operators are + - * / % ^, the postfix signs ₂ (square root) and ² (square), and the letters
	 * S, C, T, O that evaluate puts in place of sin, cos, tan and cotan.
	 */
	protected boolean isOperator(char c)
	{
		int i;
		for (i = 0; i < "+-*/%^\u2082\u00b2SCTO".length(); i++)
			if ("+-*/%^\u2082\u00b2SCTO".charAt(i) == c)
				break;
		return i < "+-*/%^\u2082\u00b2SCTO".length();
	}		
	
	/**
	 * π counts only when excludePi is false; the assignment checks pass true, so π can never be an
	 * assignment target.
	 */
	protected boolean isVariableOrConstant(char c, boolean excludePi)
	{
		return (!excludePi && c == 'π') || (c == 'r') || (c >= 'a' && c <= 'f');
	}
	
	/**
	 * a..f map to slots 0..5 and r to slot 6; any other character returns false and changes
	 * nothing.
	 */
	protected boolean setVariable(char var, double value)
	{
		boolean k = false;
		for (int i = 0; i < "abcdefr".length(); i++)
		{
			if (var == "abcdefr".charAt(i))
			{
				k = true;
				values[i] = value;
				break;
			}			
		}	
		return k;
	}
	
	/**
	 * Values come back as Double text, so a variable holding 3 gives "3.0".
	 */
	protected String getVariableValue(char var)
	{
		if (var == 'π')
			return "3.141592654";
		for (int i = 0; i < values.length; i++)
		{
			if ("abcdefr".charAt(i) == var)
				return "" + values[i];
		}	
		return "";
	}

	/**
	 * Tracks nesting depth and stops as soon as it goes negative, so ")(" reaches -1 and is
	 * rejected even though the counts match.
	 */
	protected boolean isBalanced(CharSequence hora)
	{
		int balanced = 0;
		boolean result = false;
		for (int i = 0; i < hora.length(); i++)
		{
			if (balanced < 0)
				break;
			if (hora.charAt(i) == '(')
				balanced++;
			else
			if (hora.charAt(i) == ')')
				balanced--;
		}
		if (balanced == 0)
			result = true;
		return result;
	}	

	/**
	 * True only when the loop runs to the end. A '(' must follow '(' or an operator and must not
	 * be followed by an operator. A ')' must be followed by ')' or an operator, and preceded by
	 * ')', ², ₂ or a non-operator. So "2(3)" and "(-3)" are both rejected.
	 */
	protected boolean isValidParenthesesPlacement(CharSequence hora)
	{
		boolean result = false;
		char prev;
		char next;
		int i;
		for (i = 0; i < hora.length(); i++)
		{
			if (hora.charAt(i) == '(')
			{
				if (i > 0)
				{
					prev = hora.charAt(i - 1);
					if (prev != '(' && !isOperator(prev)) //number or )
						break;
				}
				next = hora.charAt(i + 1);
				if (next != '(' && isOperator(next)) //number or )
					break;
			}
			else
			if (hora.charAt(i) == ')')
			{
				if (i < (hora.length() - 1))
				{
					next = hora.charAt(i + 1);
					if (next != ')' && !isOperator(next)) //number or )
						break;
				}
				prev = hora.charAt(i - 1);
				if (prev != ')' && prev != '\u00b2' && prev != '\u2082' && isOperator(prev)) //number or )
					break;
			}
		}
		if (i >= hora.length())
			result = true;
		return result;
	}	
		
	/**
	 * Shunting-yard conversion: digits collect in term, which is flushed when an operator or ')'
	 * arrives. Operators wait on a stack and are popped while the top has equal or higher
	 * precedence, so operators group left to right. "2+3*4" gives "2 3 4 * + ". Returns null on an
	 * unknown character or on a digit right after a variable.
	 */
	protected String toPostfix(CharSequence hora)
	{
	    Stack stack = new Stack();
	    char c;
	    char tmp;
	    String term = "";
		String result = "";
		boolean variable = false;
		
	    for (int i = 0; i < hora.length(); i++) 
	    {
	        c = hora.charAt(i);
			// A leading operator other than a function letter takes r as its left operand: with r = 10, "*2" gives "10.0 2 *" =
			// 20. Since term is then non-empty, a leading '-' subtracts from r instead of
			// negating.
			if (i == 0 && isOperator(c) && "SCTO".indexOf(c) < 0) //operations on ans
				term = values[6] + "";
			 // omit final equal sign
			if (c == '=' && i == (hora.length() - 1)) 
				; 
			// copy numbers from edit buffer		
			else 
			if ((c >= '0' && c <= '9') || c == '.' 
					|| (c == '-' && term.length() == 0 && ")\u00b2\u2082".indexOf(hora.charAt(i - 1)) < 0 && i < (hora.length() - 1) && (hora.charAt(i + 1) >= '0' && hora.charAt(i + 1) <= '9'))) // unary minus 
			{ 
				//encountered number after variable
				if (variable) 
					return null;
				// A '-' joins the number only when no term is pending or was just closed by ')', '²' or
				// '₂', and a digit follows, so "2*-3" gives "2 -3 *".
				term = term + c;
			}
			// variable or constant at the start of a term
			else 
			if (term.length() == 0 && isVariableOrConstant(c, false)) 	
			{ 
				// The variable's value is spliced in as a number, and the variable flag then
				// rejects a digit typed right after it, as in "a2".
				term = getVariableValue(c);	
				variable = true;
			}	
			else 
			if (c == '(') 
			{
				variable = false;
				stack.push("("); // push opening parenthesis
			}
			else 
			if (c == ')') 
			{
				variable = false;
				// The term is written only when non-empty, because an operator just before ')' has
				// already flushed it.
				if (term.length() > 0)
					result = result + term + " ";
				term = "";
				while (true)  // pop until opening parenthesis
				{ 
					// evaluate checks isBalanced before calling this, so the matching '(' is on
					// the stack.
					tmp = ((String)stack.pop()).charAt(0);
					
					if (tmp != '(') 
						result = result + tmp + " ";
					else
						break;
				}
			}
			else 
			if (isOperator(c)) 
			{
				variable = false;
				// The term is flushed even when empty, so a leading function letter such as in
				// "S30" writes a bare space, giving " 30 S "; evaluateRpn skips the empty token.
				result = result + term + " ";
				term = "";
				
				// ² and ₂ write their exponent and then act as '^', so "9₂" becomes "9 0.5 ^ ",
				// which is 3.
				if (c == '\u00b2')
				{
					result = result + "2 ";
					c = '^';
				}
				else
				if (c == '\u2082')
				{
					result = result + "0.5 ";
					c = '^';
				}
					
				while (!stack.isEmpty()) 
				{
					if (((String)stack.peek()).charAt(0) == '(') // stop at first opening parenthesis
						break;
					else 
					if (getPrecedence(c) <= getPrecedence(((String)stack.peek()).charAt(0))) // pop operators with same and higher precedence
						result = result + (String)stack.pop() + " ";
					else 
						break; // otherwise break out of loop
				}
				stack.push(c + ""); // push new operator
			}
			else 
				return null;
		}
	    if (term.length() > 0) // end of expression
			result = result + term + " ";
		// Remaining operators come off last in, first out, so higher-precedence ones pushed later
		// are written first.
		while (!stack.isEmpty()) 
			result = result + (String)stack.pop() + " "; // the rest of the stack
	    return result;
	}

	/**
	 * + and - rank 3, * and / rank 5, and %, ^ and the function letters rank 7. Non-operators, '('
	 * included, get -1. ² and ₂ never reach the stack because toPostfix rewrites them to '^'.
	 */
	protected int getPrecedence(char c)
	{
		int p = -1;
		if (isOperator(c))
		{
			p = 0;
			switch (c)
			{
				case '+':
				case '-':
					p = 3;
				break;
				case '*':
				case '/':
					p = 5;
				break;
				case '%':
				case '^':
				case 'S':
				case 'C':
				case 'T':
				case 'O':
					p = 7;
				break;
			}	
		}
		return p;	
	}
	
	/**
	 * With a value, appends it at the end of the text on its own line; no newline is added when
	 * the text is empty or already ends with one. With null, opens the history list if it has
	 * entries, and the chosen entry comes back through onActivityResult under code 79.
	 */
	protected void insertOrShowHistory(String value)
	{
		if (value != null)
		{
			Editable text = editText.getText();
			editText.setSelection(text.length());
			commitString((text.length() == 0 || text.charAt(text.length() - 1) == '\n' ? "" : "\n") + value);
		}
		else
		if (history.size() != 0)
		{
			Intent activity = new Intent(this, ListActivity.class);
			activity.putExtra("title", getStringResource("title_termshistory"));
			activity.putExtra("position", 0);
			activity.putExtra("stringarray", (String[])history.toArray(new String[] {}));
			activity.putExtra("spellsaystrings", true);
			startActivityForResult(activity, 79);
		}	
	}
	
	@Override
	public void onMoveEnd() 
	{
		// In mode 1, onMoveEnd opens the history list; other modes keep the parent's handling.
		if (mode == 1)
			insertOrShowHistory(null);
		else
			super.onMoveEnd();	
	}	
	
	protected boolean isOperatorToken(String token)
	{
		return (token.length() == 1 && isOperator(token.charAt(0)));
	}
	
	/**
	 * Computes the postfix string on a stack of Doubles, and each operator returns false if there
	 * are too few operands. Binary operators pop the right operand first, so "10 4 -" gives 6.
	 * Only one value may remain at the end, and it becomes r in values[6].
	 */
	protected boolean evaluateRpn(String hora)
	{		
		double value;
		String[] tokens = hora.split(" ");
		if (tokens.length != 0)
		{
			double r;
			double t;
			Stack stack = new Stack(); 
			for (int i = 0; i < tokens.length; i++) 
			{
				if (tokens[i] != null && tokens[i].length() != 0)
				{
					if (!isOperatorToken(tokens[i])) 
					{
						try 
						{
							// Any token that does not parse as a number makes the whole evaluation
							// fail.
							value = Double.valueOf(tokens[i]).doubleValue();
							stack.push(value);
						}
						catch(Exception e)
						{
							return false;
						}	
					}
					else
					if (tokens[i].equals("+")) 
					{
						if(stack.size() < 2)
							return false;
						else
							stack.push(((Double)stack.pop()).doubleValue() + ((Double)stack.pop()).doubleValue());
					}
					else 
					if (tokens[i].equals("-")) 
					{
						if(stack.size() < 2)
							return false;
						else 
						{
							t = ((Double)stack.pop()).doubleValue();
							stack.push(((Double)stack.pop()).doubleValue() - t);
						}
					}
					else 
					if (tokens[i].equals("*")) 
					{
						if(stack.size() < 2)
							return false;
						else
							stack.push(((Double)stack.pop()).doubleValue() * ((Double)stack.pop()).doubleValue());
					}
					else 
					if (tokens[i].equals("/")) 
					{
						if(stack.size() < 2)
							return false;
						else 
						{
							t = ((Double)stack.pop()).doubleValue();
							r = ((Double)stack.pop()).doubleValue();
							if (t == 0)
							{
								showMessage(1, "", getStringResource("msg_divisionbyzero"), -1);
								// This shows a message and fails without touching values[6].
								return false;
							}
							stack.push(r / t);
						}
					}		
					else 
					if (tokens[i].equals("%")) 
					{
						if(stack.size() < 2)
							return false;
						else
							stack.push(((Double)stack.pop()).doubleValue() * (((Double)stack.pop()).doubleValue() / 100));
					}
					else 
					if (tokens[i].equals("^")) 
					{
						if(stack.size() < 2)
							return false;
						else 
						{
							t = ((Double)stack.pop()).doubleValue();
							stack.push(Math.pow(((Double)stack.pop()).doubleValue(), t));
						}
					}
					else 
					if (tokens[i].equals("S")) 
					{
						// Angles are in degrees, so S applied to 30 gives 0.5.
						if(stack.size() < 1)
							return false;
						else
							stack.push(Math.sin(Math.toRadians(((Double)stack.pop()).doubleValue())));
					}
					else 
					if (tokens[i].equals("C")) 
					{
						if(stack.size() < 1)
							return false;
						else
							stack.push(Math.cos(Math.toRadians(((Double)stack.pop()).doubleValue())));
					}
					else 
					if (tokens[i].equals("T")) 
					{
						if(stack.size() < 1)
							return false;
						else
							stack.push(Math.tan(Math.toRadians(((Double)stack.pop()).doubleValue())));
					}	
					else 
					if (tokens[i].equals("O")) 
					{
						if(stack.size() < 1)
							return false;
						else 
						{
							// Cotangent is computed as 1/tan, and a tangent of exactly 0 gives 0
							// instead of a division.
							value = Math.tan(Math.toRadians(((Double)stack.pop()).doubleValue()));
							stack.push((value == 0 ? 0 : (1 / value)));
						}
					}	
				}
			}
			// Leftover operands, as in "2 3 ", make the expression invalid.
			if (stack.size() == 1)
				values[6] = ((Double)stack.pop()).doubleValue();
			else	
				return false;
		}	
		else	
			return false;
		return true;
	}	
	
	/**
	 * Only called for two-character input that starts with a variable: "a+" becomes "a=a+r", which
	 * adds the last result to a, and "a=" becomes "a=r".
	 */
	protected String normalizeExpression(String hora)
	{
		char c;
		String tmp;
		
		if (isVariableOrConstant(hora.charAt(0), true))
		{
			c = hora.charAt(1);
			if (c == '=' || c == '+' || c == '-' || c == '*' || c == '/')
			{
				if (c != '=')
					tmp = hora.charAt(0) + "=";
				else
					tmp = "";	
				hora = tmp + hora + "r";
			}
		}
		return hora;
	}		
		
	/**
	 * Returns true and sets lastResult only if every stage succeeds; the untouched input line, not
	 * the rewritten one, goes into history.
	 */
	protected boolean evaluate(CharSequence hora)
	{
		if (hora == null || hora.length() == 0)
			return false;
		boolean result = false;
		String termEvaled;
		char result_char = 0;
		double q1;
		double evaluatedValue;
		 //transform recognized functions to single characters
		termEvaled = 
				hora.toString().
					replaceAll("sin", "S").
					replaceAll("cotan", "O").
					replaceAll("cos", "C").
					replaceAll("tan", "T").
					replaceAll(" +", "");
		if (termEvaled.length() == 2)
			termEvaled = normalizeExpression(termEvaled);
		// For an assignment such as "b=2*3", the target letter is kept and only the right side is
		// evaluated. r is saved in q1 because evaluateRpn overwrites it.
		if (termEvaled.length() > 2 && termEvaled.charAt(1) == '=' && isVariableOrConstant(termEvaled.charAt(0), true))
		{
			result_char = termEvaled.charAt(0);
			q1 = values[6];
			termEvaled = termEvaled.substring(2);
		}	
		else
			q1 = 0;
		if (isBalanced(termEvaled) && isValidParenthesesPlacement(termEvaled))
		{	
			termEvaled = toPostfix(termEvaled);
			if (termEvaled != null)
			{
				if (evaluateRpn(termEvaled))
				{
					if (result_char != 0)	
					{
						// restore the previous result and store the new value in the variable
						evaluatedValue = values[6];
						values[6] = q1;
						setVariable(result_char, evaluatedValue);
						// The shown value is read back from the variable, so "b=2*3" appends
						// "b=6".
						lastResult = result_char + "=" + decimalFormat.format(Double.parseDouble(getVariableValue(result_char)));
					}	
					else
						lastResult = "=" + decimalFormat.format(values[6]);
					history.add(hora.toString());	
					result = true;
				}
			}	
		}
		return result;
	}	
	
	@Override
	protected void onHelpRequested()
	{
		// Mode 0 shows the calculator's own context list under code 13; other modes use the
		// editor's help.
		if (mode != 0)
			super.onHelpRequested();
		else
		{
			Intent activity = new Intent(this, ListActivity.class);
			activity.putExtra("title", getStringResource("title_calculator")); 			
			activity.putExtra("position", 0);
			activity.putExtra("strings", 
					new int[] {R.array.calculatorcontextstr, R.array.editcontextstr, R.array.viewcontextstr, R.array.exitstr});
			activity.putExtra("disableditems", buildDisabledItems());
			startActivityForResult(activity, 13);
		}	
	}	
	

	@Override
	public void onCenterClick()
	{
		if (mode != 0)
			super.onCenterClick();
		else
		{	
			int start;
			String termEvaled;
			CharSequence hora = editText.getText();
			if (hora.length() == 0)
				return;
			for (start = hora.length() - 1; start >= 0; start--)
			{
				if (hora.charAt(start) == '\n')
					break;	
			}	
			// Moves past the found newline, or from -1 to 0 when the text has no newline.
			start++;
			termEvaled = hora.subSequence(start, hora.length()) + "";
			if (!evaluate(termEvaled))
			{
				showMessage(4, "", getStringResource("msg_wrongterm"), -1);
				return;
			}
			editText.setSelection(hora.length());
			// The trailing newline lets the next term start on a fresh line.
			commitString("\n" + lastResult + "\n");
		}	
	}

	@Override
	protected void updateButtonLabels()
	{
		super.updateButtonLabels();
		button4.setText(Html.fromHtml("<b>\uf0b5</b>"));
		palette.applyTo(button4);
	}
	
    @Override
	protected void handleMenuAction(int action) 
	{
		// 20 opens the operator picker (reply under 78), 21 clears the text, 22 resets the
		// variables, 23 opens the history, and 501 and 514 close the activity; anything else goes
		// to the editor.
		switch (action) 
        {
	        case 20:
		    	Intent activity = new Intent(this, ListActivity.class);
	    		activity.putExtra("title", getStringResource("title_insertoperator"));
	    		activity.putExtra("position", 0);
	    		activity.putExtra("strings", new int[] {R.array.calculatoroperatorsstr});
	    		startActivityForResult(activity, 78);
	    	break;
	        case 21:
	        	editText.setText("");	
	        break;
	        case 501:
	        case 514:
	        	finish();
	        break;
	        case 22:
	        	getDeviceCode();
	        break;
	        case 23:
	        	insertOrShowHistory(null);
	        break;
	        default: 
	        	super.handleMenuAction(action);
        }
    }	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) // result from InsertUserOperation selection
    {
    	super.onActivityResult(requestCode, resultCode, data);
		// Code 78 commits the chosen operator text. Code 79 sends the chosen history entry through
		// insertOrShowHistory, which appends it at the end.
		if (resultCode == RESULT_OK) 
	    {
		    if (requestCode == 78) 
		    {	
		        Bundle extras = data.getExtras();  
		        commitString(extras.getString("value", "")); 
		    }
		    else    
		    if (requestCode == 79) 
		    {	
		        Bundle extras = data.getExtras();  
        		insertOrShowHistory(extras.getString("value", "")); 
		    }    
	    }	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        Intent intent = getIntent();  
        intent.putExtra("title", getStringResource("title_calculator")); 
        intent.putExtra("kbdindex", 1);
        intent.putExtra("allowedkeyboards", allowedKeyboards);
	    intent.putExtra("spellsaystrings", true);
        setIntent(intent);
        super.onCreate(savedInstanceState); 
    	// The separator is forced to '.' so printed results match the '.' that toPostfix and
    	// Double.valueOf parse, whatever the locale.
    	DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
    	symbols.setDecimalSeparator('.'); 
    	decimalFormat.setDecimalFormatSymbols(symbols);
        helpText = getString(R.string.msg_help_calculator) + helpText;
    }

}
