/*
 * Turns the last typed line of the editor into a number. evaluateInput strips spaces and function
 * names, checks the parentheses, converts infix to a space-separated postfix string with
 * toPostfix, and evaluatePostfix reduces that string on a stack. Seven doubles back the variables
 * a to f and r, where r holds the last result and is read by leading operators and compound
 * assignments. Each successful input goes into an insertion-ordered history that a list dialog can
 * show and reinsert. The operator picker and the history dialog return through
 * onActivityResultHost with request codes 78 and 79.
 */
package app.calculator;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class CalculatorActivity extends EditorActivity {

	/**
	 * Slots follow the order of "abcdefr": index 0 to 5 are a to f and index 6 is r, the last
	 * result; b to f start at 1 to 5.
	 */
	public double[] variables = {0,1,2,3,4,5,0};
	
	/**
	 * Prints at most ten fractional digits and drops trailing zeros, so 5.0 shows as 5 and 1/3 as
	 * 0.3333333333.
	 */
	public DecimalFormat formatter = new DecimalFormat("#.##########");
	/**
	 * Keeps the order in which inputs were first entered; entering an identical input again adds
	 * nothing and does not move it.
	 */
	public Set<String> history = new LinkedHashSet<String>();
	public String lastResult = "";

	/**
	 * Returns false, leaving every slot unchanged, for any character outside a to f and r.
	 */
	public boolean setVariable(char c, double a) {
		for (int i=0; i<7; i++)
			if (c=="abcdefr".charAt(i)) {
				variables[i] = a;
				return true;
			}
		return false;
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode,resultCode,data);
		if (resultCode!=Activity.RESULT_OK)
			return;
		switch (requestCode) {
      // An operator picked from the list opened by action 20 is handed to speak.
      case 78:
      	speak(data.getExtras().getString("value",""));
      	break;
      // An entry picked from the history dialog is appended on its own line.
      case 79:
      	insertOrShowHistory(data.getExtras().getString("value",""));
      	break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity==null)
			return false;
		intent.putExtra("title",translate("title_calculator"));
		intent.putExtra("kbdindex",1);
		intent.putExtra("allowedkeyboards",ToneSequences.doublePattern);
		intent.putExtra("spellsaystrings",true);
		DecimalFormatSymbols dfs = formatter.getDecimalFormatSymbols();
		// Forcing '.' keeps formatted results written with the same separator that toPostfix
		// accepts in numbers, whatever the locale.
		dfs.setDecimalSeparator('.');
		formatter.setDecimalFormatSymbols(dfs);
		boolean ok = super.canHandleIntent(intent);
		// Runs after the super call so the calculator help is placed in front of whatever text
		// that call leaves in helpText.
		helpText = getString2(R.string.msg_help_calculator)+helpText;
		return ok;
	}
	
  @Override
  public void handleAction(int id) {
  	Intent intent;
  	switch (id) {
			case 20:
				// Opens the operator list; the choice comes back with request code 78.
				intent = new Intent(getContextHost(),UIUniversalActivity.class);
				intent.putExtra("title",translate("title_insertoperator"));
				intent.putExtra("position",0);
				intent.putExtra("strings",new int[]{R.array.calculatoroperatorsstr});
				intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
				startActivityForResultHost(intent,78);
				break;
			case 21:
				editText.setText("");
				break;
			case 22:
				resetVariables();
				break;
			case 23:
				insertOrShowHistory(null);
				break;
      // Both ids close the activity.
      case 501:
      case 514:
      	finishActivity();
      	break;
  		default:
  			super.handleAction(id);
  			break;
  	}
  }

	@Override
	public void onVolumeLongPress() {
		CharSequence text;
		if (state!=0) {
			super.onVolumeLongPress();
			return;
		}
		text = editText.getText();
		if (text.length()==0)
			return;
		// Only the text after the last newline is evaluated, e.g. "1+2\n3*4" gives pos1 4 and
		// evaluates "3*4"; with no newline the whole text is used.
		int pos1 = 0;
		for (int i = text.length()-1; i>=0; i--)
			if (text.charAt(i)=='\n') {
				pos1 = i+1;
				break;
			}
		if (!evaluateInput(text.subSequence(pos1,text.length())))
			showNoticeCode(4,"",translate("msg_wrongterm"),-1);
		else {
			// On success the cursor moves to the end and the result is spoken on its own line,
			// e.g. "=12" or "a=5".
			editText.setSelection(text.length());
			speak("\n"+lastResult+"\n");
		}
	}

	@Override
	public void onSpecialPress() {
		if (state!=0) {
			super.onSpecialPress();
			return;
		}
		Intent intent = new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("title",translate("title_calculator"));
		intent.putExtra("position",0);
		intent.putExtra("strings",new int[]{R.array.calculatorcontextstr,R.array.editcontextstr,R.array.viewcontextstr,R.array.exitstr});
		intent.putExtra("disableditems",getDisabledItems());
		intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
		// Request code 13 has no case in onActivityResultHost here and is handled only by its
		// super call.
		startActivityForResultHost(intent,13);
	}

	@Override
	public void onVolumeDownPress() {
		// In state 1 volume down shows the history instead of the editor's default action.
		if (state==1)
			insertOrShowHistory(null);
		else
			super.onVolumeDownPress();
	}
	
	/**
	 * Shunting-yard conversion that writes each operand or operator followed by a space. Variables
	 * are replaced by their current values, '²' becomes operand 2 with '^' and '₂' becomes 0.5
	 * with '^'. Returns null when a digit follows a variable or a character is neither number,
	 * variable, parenthesis nor operator. E.g. "2+3*4" gives "2 3 4 * + ".
	 */
	public String toPostfix(CharSequence term) { // not |, ><, >|, |<, ||, ~
		String result = "";
		StringBuilder sb = null;
		Stack<String> operators = new Stack<String>();
		String numTerm = "";
    char op;
    // Set after a variable so that a digit right after it, as in "a5", makes the term invalid.
    boolean numberWaiting = false;
    for (int i=0; i<term.length(); i++) {
			op = term.charAt(i);
			// A leading operator other than a function letter takes r as its left operand, e.g. "+5" means r+5. The same
			// applies to "-4", which means r-4, not minus four.
			boolean numberOpt = i==0 && isOperatorChar(op) && "SCTO".indexOf(op)<0;
			if (numberOpt)
				numTerm = String.valueOf(variables[6]);
			// A trailing '=' is ignored, so "3+4=" evaluates like "3+4".
			if (op=='=' && i==term.length()-1)
				continue;
      // '-' is read as a sign only when no operand is pending or was just closed by ')', '²' or '₂',
      // and a digit follows, e.g. "2*-3".
      if (op>='0' && op<='9' || op=='.' || (op=='-' && numTerm.length()==0 && ")²₂".indexOf(term.charAt(i-1))<0 && i<term.length()-1 && term.charAt(i+1)>='0' && term.charAt(i+1)<='9'))
      	// read whole number
      	if (!numberWaiting)
      		numTerm += op;
      	else
      		return null;
      else {
      	numberWaiting = false;
      	// A variable counts only where no number has started; "2a" reaches the final else and
      	// fails.
      	if (numTerm.length()==0 && isVariableChar(op,false)) {
      		numTerm = getVariableText(op);
      		numberWaiting = true;
      		continue;
      	}
      	if (op=='(')
      		operators.push("(");           
      	else {
      		// Flushes the pending operand, then moves operators to the output until the matching
      		// '(' is popped and dropped.
      		if (op==')') {
      			boolean pushed = false;
      			if (numTerm.length()>0) {
      				sb = new StringBuilder();
      				pushed = true;
      			}
      			while(true) {
      				if (pushed) {
      					result = sb.append(result).append(numTerm).append(" ").toString();
      					pushed = false;
      				}
      				else {
      					numTerm = operators.pop();
      					if (numTerm.charAt(0)!='(') {
      						sb = new StringBuilder();
      						pushed = true;
      					}
      					else
      						break;
      				}
      			}
      		}
      		else if (isOperatorChar(op)) {
      			// Empty operands, e.g. after ')' or before a function letter, add a lone space;
      			// evaluatePostfix skips those empty tokens.
      			result += numTerm+" ";
        		if (op=='²') {
        			result += "2 ";
        			op = '^';
        		}
        		else if (op=='₂') {
        			result += "0.5 ";
        			op = '^';
        		}
      			// Operators of equal or higher priority are popped first, so operators of the same
      			// level group to the left: "2^3^2" gives (2^3)^2 = 64.
      			while ( !operators.isEmpty() && operators.peek().charAt(0)!='(' && getOperatorPriority(op)<=getOperatorPriority(operators.peek().charAt(0)) ) 
      				result +=  operators.pop()+" ";                    
      			operators.push(""+op);
      		}
      		else
      			return null;
      		// Reset so the next number starts fresh; this also lets a '-' right after an operator
      		// be read as a sign.
      		numTerm = "";
      	}
      }
    }
		// Flushes the last operand, then appends the remaining operators from the top of the stack
		// down.
		boolean pushed = false;
		if (numTerm.length()>0) {
			sb = new StringBuilder();
			sb.append(result).append(numTerm);
			pushed = true;
		}
		while (true) {
			if (pushed) {
				result = sb.append(" ").toString();
				pushed = false;
			}
			else if (!operators.isEmpty()) {
				sb = new StringBuilder();
				sb.append(result).append(operators.pop());
				pushed = true;
			}
			else 
				break;
		}
		return result;
	}

	/**
	 * Counts depth from left to right. A negative depth seen before the next character, or a
	 * non-zero total, rejects the term, so ")(" fails.
	 */
	public boolean hasBalancedParentheses(CharSequence term) {
		int depth = 0;
		for (int i=0; i<term.length(); i++) {
			if (depth<0)
				return false;
			if (term.charAt(i)=='(')
				depth++;
			else if (term.charAt(i)==')')
				depth--;
		}
		return depth==0;
	}
	
	/**
	 * A '(' must start the term or follow '(' or an operator, and must not be followed by an
	 * operator. A ')' must end the term or precede ')' or an operator, and must not follow an
	 * operator other than '²' and '₂'. So "2(3)" and "(+3)" fail while "S(30)+1" passes.
	 */
	public boolean isParenthesisPlacementValid(CharSequence term) {
		char c1,c2;
		for (int i=0; i<term.length(); i++) {
  		if (term.charAt(i)=='(') {
  			if (i>0) {
  				c1 = term.charAt(i-1);
  				if (c1!='(' && !isOperatorChar(c1))
  					return false;
  			}
  			// Reading i+1 stays in range when called from evaluateInput, because a balanced term
  			// never ends with '('.
  			c2 = term.charAt(i+1);
  			if (c2!='(' && isOperatorChar(c2))
  				return false;
  		}
  		else if (term.charAt(i)==')') {
  			if (i<term.length()-1) {
  				c2 = term.charAt(i+1);
  				if (c2!=')' && !isOperatorChar(c2))
  					return false;
  			}
  			// Likewise a balanced term never starts with ')', so i-1 exists.
  			c1 = term.charAt(i-1);
  			if (c1!=')' && c1!='²' && c1!='₂' && isOperatorChar(c1))
  				return false;
  		}
		}		
		return true;
	}
	
	/**
	 * Reads tokens from left to right, pushing numbers and applying each operator to the top of
	 * the stack, popping the right operand first. Succeeds only when exactly one value remains,
	 * which becomes r. A bad number, too few operands or a division by zero returns false and
	 * leaves r as it was.
	 */
	public boolean evaluatePostfix(String term) { // not |, ><, >|, |<, ||, ~
		String[] tokens = term.split(" ");
		if (tokens.length==0)
			return false;
		Stack<Number> operands = new Stack();
		Double double1, double2;
		for (int i = 0; i<tokens.length; i++) {
			// Skips the empty tokens produced by doubled spaces.
			if (tokens[i]==null || tokens[i].length()==0)
				continue;
			if (!isOperatorToken(tokens[i])) {
				try {
					operands.push(Double.valueOf(tokens[i]));  
				}
				catch (Exception e) {
					return false;
				}
			}
			else {
				if (tokens[i].equals("+")) {
					if (operands.size()<2)
						return false;
					double2 = (Double)operands.pop();
          double1 = (Double)operands.pop();
          operands.push(double1+double2);
				}
				else if (tokens[i].equals("-")) {
					if (operands.size()<2)
						return false;
          double2 = (Double)operands.pop();
          double1 = (Double)operands.pop();
          operands.push(double1-double2);
				}
				else if (tokens[i].equals("*")) {
					if (operands.size()<2)
						return false;
          double2 = (Double)operands.pop();
          double1 = (Double)operands.pop();
          operands.push((double1*double2));
				}
		    else if (tokens[i].equals("/")) {
					if (operands.size()<2)
						return false;
          double2 = (Double)operands.pop();
          double1 = (Double)operands.pop();
          // Division by zero shows a notice and fails, leaving r unchanged.
          if (double2==0) {
          	showNoticeCode(1,"",translate("msg_divisionbyzero"),-1);
          	return false;
          }
          operands.push(double1/double2);
				}
				else if (tokens[i].equals("%")) {
					if (operands.size()<2)
						return false;
          double2 = (Double)operands.pop();
          // a%b means a percent of b: "50 200 %" gives 0.5*200 = 100.
          double1 = (Double)operands.pop()/100.0;
          operands.push(double1*double2);
		    }
				else if (tokens[i].equals("^")) {
					if (operands.size()<2)
						return false;
          double2 = (Double)operands.pop();
          double1 = (Double)operands.pop();
          operands.push(Math.pow(double1,double2));
				}
				else if (tokens[i].equals("S")) {
					if (operands.size()<1)
						return false;
					double1 = (Double)operands.pop();
          // Angles are in degrees: "30 S" gives sin(30°) = 0.5.
          operands.push(Math.sin(Math.toRadians(double1)));
				}
				else if (tokens[i].equals("C")) {
					if (operands.size()<1)
						return false;
					double1 = (Double)operands.pop();
          operands.push(Math.cos(Math.toRadians(double1)));
				}
				else if (tokens[i].equals("T")) {
					if (operands.size()<1)
						return false;
					double1 = (Double)operands.pop();
          operands.push(Math.tan(Math.toRadians(double1)));
				}
				else if (tokens[i].equals("O")) {
					if (operands.size()<1)
						return false;
					double1 = (Double)operands.pop();
          double2 = Math.tan(Math.toRadians(double1)); 
          // Cotangent as 1/tan, with 0 pushed where tan is exactly 0.
          operands.push(double2==0 ? 0 : 1/double2);
				}
				else
					continue;
		  }
		}

		// E.g. "2 3" leaves two values and fails.
		if (operands.size()==1) {
			variables[6] = operands.pop().doubleValue();
			return true;
		}
    return false;
	}
	
	/**
	 * Returns false for null, empty or invalid input. On success it stores the value in r or in
	 * the assigned variable, sets lastResult and adds the raw input to history.
	 */
	public boolean evaluateInput(CharSequence userInput) {
		if (userInput==null || userInput.length()==0)
			return false;
		// remove spaces, replace names of functions
		String stripped = userInput.toString().replaceAll("sin","S").replaceAll("cotan","O").replaceAll("cos","C").replaceAll("tan","T").replaceAll(" +","");
  	// Two-character inputs such as "a+" or "b=" are expanded into assignments that use r.
  	if (stripped.length()==2)
  		stripped = prefixCompoundAssignment(stripped);
    // process first construct if it is an assignment to a variable
		char var = 0;
		double myresult = 0;
		// An assignment needs a to f or r, then '=', then at least one more character; π cannot be
		// assigned.
		if (stripped.length()>2 && stripped.charAt(1)=='=' && isVariableChar(stripped.charAt(0),true)) {
 			var = stripped.charAt(0);
     	// Evaluation overwrites r, so its value is kept here and put back afterwards: "a=2+3" sets
     	// a to 5 and leaves r unchanged.
     	myresult = variables[6];
     	stripped = stripped.substring(2);
		}
  	if (!hasBalancedParentheses(stripped) || !isParenthesisPlacementValid(stripped))
  		return false;
  	String postfix = toPostfix(stripped);
  	if (postfix==null)
  		return false;
    if (!evaluatePostfix(postfix))
    	return false;
    if (var!=0) {
    	double x = variables[6];
    	variables[6] = myresult;
    	setVariable(var,x);
    	// Reads the stored value back for formatting, e.g. "a=5".
    	lastResult = var+"="+formatter.format(Double.parseDouble(getVariableText(var)));
    }
    else
    	lastResult = "="+formatter.format(variables[6]);
    // The input as typed, not the stripped form, is recorded.
    history.add(userInput.toString());
    return true;
	}
	
	/**
	 * Expands a variable followed by one of = + - * /: "a+" becomes "a=a+r" and "a=" becomes
	 * "a=r"; anything else is returned unchanged. Callers must pass at least two characters.
	 */
	public String prefixCompoundAssignment(String term) {
		if (!isVariableChar(term.charAt(0),true))
			return term;
		char operator = term.charAt(1);
		if (operator!='=' && operator!='+' && operator!='-' && operator!='*' && operator!='/')
			return term;
		return (operator!='='? term.charAt(0)+"=" : "")+term+"r";
	}
	
	public String getVariableText(char c) {
		if (c=='π')
			return "3.141592654";
		for (int i=0; i<variables.length; i++)
			if ("abcdefr".charAt(i)==c)
				return String.valueOf(variables[i]);
		return "";
	}
	
	/**
	 * Higher numbers bind tighter; non-operators get -1. '²' and '₂' fall to 0, but toPostfix
	 * turns them into '^' before asking.
	 */
	public int getOperatorPriority(char c) {
        if (!isOperatorChar(c))
            return -1;
		if (c=='+' || c=='-')
    		return 3;
		else if (c=='*' || c=='/')
	    	return 5;
		else if (c=='%' || c=='^' || c=='S' || c=='C' || c=='T' || c=='O')
			return 7;
		else
    		return 0;
	}

	/**
	 * With a value, appends it at the end, starting a new line unless the text is empty or already
	 * ends with one. With null, opens the history list, which answers with request code 79, and
	 * does nothing when history is empty.
	 */
	public void insertOrShowHistory(String result) {
		Editable text;
		if (result!=null) {
			text = editText.getText();
			editText.setSelection(text.length());
			speak((text.length()==0 || text.charAt(text.length()-1)=='\n' ? "" : "\n")+result);
			return;
		}
		if (history.size()==0)
			return;
		Intent intent = new Intent(getContextHost(),UIUniversalActivity.class);
		intent.putExtra("title",translate("title_termshistory"));
		intent.putExtra("position",0);
		intent.putExtra("stringarray",history.toArray(new String[]{}));
		intent.putExtra("spellsaystrings",true);
		intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(intent,79);
	}

	public boolean isOperatorChar(char c) {
		int i=0;
    // Linear search over the 12 operator characters; i reaching 12 means the character was not
    // found.
    while (i<12 && "+-*/%^₂²SCTO".charAt(i)!=c)
    	i++;
    return i<12;
	}
	
	public boolean isOperatorToken(String c) {
		return c.length()==1 && isOperatorChar(c.charAt(0));
	}
		
	public boolean isVariableChar(char c, boolean excludePi) {
		// && binds tighter than ||, so excludePi affects only π; r and a to f always count.
		return !excludePi && c=='π' || c=='r' || c>='a' && c<='f';
	}
	
  @Override
  public void resetGestures() {
  	super.resetGestures();
  	gestureHandler.fifthButton.setText(Html.fromHtml("<b>\uf0b5</b>"));
  	KioskActivity.colors.applyButtonStyle(gestureHandler.fifthButton);
  }
	
	/**
	 * All seven slots, r included, become 0, so b to f lose their starting values 1 to 5.
	 */
	public void resetVariables() {
		for (int i=0; i<variables.length; i++)
			variables[i] = 0;
		editText.setSelection(editText.getText().length());
		speak("a=b=c=d=e=f=0\n");
	}
				
	
};
