/*
 * Lets the user edit an amount on a four-function keypad and hands the final figure back to the
 * calling activity. onCreate seeds the display from the intent's "SUM" extra, and clicked()
 * handles every key press. A pending operator and the left operand wait in fields until the next
 * operator key or OK starts evaluation. Evaluation joins previous, the operator and the display
 * into one string; calculating() parses and folds it, and checkNegative() turns a result that is
 * not above zero into its absolute value, flipping the stored expense/income mode outside transfer
 * mode. OK returns the text as a "RESULT" extra with RESULT_OK and finishes.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class Calculator extends Activity {
	/**
	 * Display holding the number being typed or the last result; every operator key reads its text
	 * as the right operand.
	 */
	TextView account;
	ToggleButton cashflowSwitcher;
	/**
	 * True once the display holds a decimal point, so the dot key adds at most one; cleared when a
	 * new operand starts after an operator or when DEL removes the dot.
	 */
	boolean dot1_flag;
	/**
	 * True right after an operator key: the next digit or 0 replaces the display instead of
	 * appending, and the dot key is ignored until then.
	 */
	boolean operator_flag;
	/**
	 * Pending operator, only ever assigned one of the literals "", "+", "-", "*" or "/"; the ==
	 * tests in clicked() compare against those same literals, and "" means nothing is pending.
	 */
	CharSequence operator;
	/**
	 * Left operand as text; after each evaluation it holds the formatted result, so a chain of
	 * keys keeps building on the running total.
	 */
	CharSequence previous;
	CharSequence next;
	/**
	 * Set from the "TRANSFER_MODE" extra; it changes the negative-value message and stops
	 * checkNegative from flipping the cash-flow mode.
	 */
	boolean transMode = false;
	private boolean vibratorIsWork;
	/**
	 * Mirror of CASHFLOW_PREF in the PREF store, kept in step with that preference by onResume,
	 * switchMode and checkNegative.
	 */
	private boolean cashflowModeSwitch;
	
	private static final String VIBRATOR_FEEDBACK_PREF = "vibrateFeedbackKey";
	private static final String CASHFLOW_PREF = "CashFlowMode";
	private static final String CASHFLOW_SWITCHED_PREF = "CashFlowSwitched";
	public static final String PREF = "SAVING_MASTER_PREF";
	Vibrator myVibrator ;
	public static final String FIRST_TIME_REMIND_KEY = "FIRST_TIME_REMIND_KEY";
	/**
	 * Longest text the digit and 0 keys will extend the display to; text set by evaluation is not
	 * held to this limit.
	 */
	int amountLength = 12;
	
    /** Called when the activity is first created. 
     * @param savedInstanceState*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculator);
        // findView must run before the display and switcher are used below; initialize resets the
        // operator state and gets the vibrator service.
        findView();
        initialize();
        
        Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	// The launching intent is expected to carry extras; "SUM" gives the starting display text.
    	account.setText(bundle.getCharSequence("SUM"));
    	
        
      	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      	

      	
      	Util.showTipOfType(this, Util.UsageTipType.TIP_CALCULATOR_FIRST_LAUNCH);
      	// Vibration defaults to on when the key is absent; this is read from the default
      	// preferences, while the cash-flow mode lives in the separate PREF store.
      	vibratorIsWork = settings.getBoolean(VIBRATOR_FEEDBACK_PREF, true);
      	setColorButton();
      	TransMode();
    }
    
    /**
     * Reads "TRANSFER_MODE", which is false when the extra is absent, and when it is set gives
     * both switcher states the transfer label, checks the switcher and disables it. Any exception,
     * such as missing extras, is swallowed and leaves transMode false.
     */
    void TransMode()
    {
    	try
    	{
	    	Intent intent = getIntent();
	    	Bundle bundle = intent.getExtras();
	    	transMode = bundle.getBoolean("TRANSFER_MODE");
	    	if (transMode)
	    	{
	    		 cashflowSwitcher.setTextOn(this.getResources().getText(R.string.bill_transfer).toString());
	    	     cashflowSwitcher.setTextOff(this.getResources().getText(R.string.bill_transfer).toString());
	    	     cashflowSwitcher.setChecked(true);
			     cashflowSwitcher.setEnabled(false);
	    	}
    	}
    	catch(Exception ex){}
    }
    
    /**
     * Hands each keypad key and the status switcher to ColorButton.setButtonFocusChanged.
     */
    void setColorButton() {
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_0));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_1));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_2));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_3));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_4));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_5));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_6));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_7));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_8));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_9));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_2));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_dot));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_add));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_minus));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_multiply));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_divide));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_del));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_ac));
		ColorButton.setButtonFocusChanged(findViewById(R.id.button_ok));
		ColorButton.setButtonFocusChanged(findViewById(R.id.status));
    }
    
    /**
     * Decodes a drawable resource and scales it to exactly 48 by 32 pixels without keeping the
     * aspect ratio; a 96 by 96 image gets factors 0.5 and 0.333.
     */
    Drawable getIcon(int bt_id)
    {
    	Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), bt_id);
		int width = bitmapOrg.getWidth();
		int height =bitmapOrg.getHeight();
		int newWidth = 48;
		int newHeight = 32;
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The filter flag set to true gives a smoothed scaled copy rather than nearest-neighbour
		// sampling.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

		// make a Drawable from the scaled Bitmap
		BitmapDrawable bmd = new BitmapDrawable( resizedBitmap );
		return bmd;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Set switcher correctly
    	SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    	cashflowModeSwitch = settings.getBoolean(CASHFLOW_PREF, false);		// 0 for expense, 1 for income
    	// onResume runs after onCreate, so this replaces the checked state TransMode set; in
    	// transfer mode the switcher stays disabled but shows the stored mode.
    	cashflowSwitcher.setChecked(cashflowModeSwitch);
    }
    
 private void findView() {
 // The display is cast to FontFitTextView, so the layout must declare that view with this type.
 account = (FontFitTextView) findViewById(R.id.account);
 cashflowSwitcher = (ToggleButton) this.findViewById(R.id.status);
 }
 
 private void initialize() {
 dot1_flag = false;
 operator_flag = false;
 operator = "";
 previous = "0";
 next = "0";
 // The Vibrator is fetched from the application context and used by clicked() for key feedback.
 myVibrator = (Vibrator)this.getApplication().getSystemService(VIBRATOR_SERVICE);
 }
 
 /**
  * Click handler for every key, dispatched on the view id; each press first gives a 20 ms
  * vibration when feedback is enabled.
  */
 public void clicked(View v) {
	 if(vibratorIsWork )
	 {	 
			myVibrator.vibrate(20);
	 }
	 
	 	
	 
	 switch (v.getId()) {
	 
	 
 case R.id.button_1:	
	 // Keys 1 to 9 share this pattern. A display of exactly "0" is replaced, so no leading zero
	 // builds up. After an operator the digit starts a new operand; otherwise it appends while the
	 // text is shorter than amountLength. Example: "12" then 3 gives "123", but after + it gives
	 // "3".
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("1");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength) account.append("1");
	 	}
	 }
	 else {
		 account.setText("1");
		 operator_flag = false;
	 }
	 break;
	
 case R.id.button_2://************數字2***************
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("2");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength) account.append("2");
	 	}
	 }
	 else {
		 account.setText("2");
		 operator_flag = false;
	 }
	 break;
	
 case R.id.button_3://************數字3***************
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("3");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength) account.append("3");
	 	}
	 }
	 else {
		 account.setText("3");
		 operator_flag = false;
	 }
	 break;

 case R.id.button_4://************數字4***************
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("4");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength)account.append("4");
	 	}
	 }
	 else {
		 account.setText("4");
		 operator_flag = false;
	 }
	 break;
	
 case R.id.button_5://************數字5***************
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("5");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength) account.append("5");
	 	}
	 }
	 else {
		 account.setText("5");
		 operator_flag = false;
	 }
	 break;
	
 case R.id.button_6://************數字6***************
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("6");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength) account.append("6");
	 	}
	 }
	 else {
		 account.setText("6");
		 operator_flag = false;
	 }
	 break;
	
 case R.id.button_7://************數字7***************
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("7");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength) account.append("7");
	 	}
	 }
	 else {
		 account.setText("7");
		 operator_flag = false;
	 }
	 break;
	 
	 
 case R.id.button_8://************數字8***************
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("8");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength) account.append("8");
	 	}
	 }
	 else {
		 account.setText("8");
		 operator_flag = false;
	 }
	 break;
	 
 case R.id.button_9://************數字9***************
	 if (!String.valueOf(account.getText()).equals("0")) {
	 	if(operator_flag){
	 		account.setText("9");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}else {
	 		if (account.length()<amountLength) account.append("9");
	 	}
	 }
	 else {
		 account.setText("9");
		 operator_flag = false;
	 }
	 break;
	 
 case R.id.button_dot://************小數點***************
	 // Ignored right after an operator, so a new operand cannot begin with a dot, and ignored when
	 // the display already has one; "0" then dot gives "0.".
	 if (operator_flag == false && dot1_flag == false) {
	 		account.append(".");
	 		dot1_flag = true;
	 	}
	 break;
	 
 case R.id.button_0://************數字0***************
	 // After an operator, 0 starts the new operand. Otherwise it appends only when the display is
	 // not just "0" and is below the length limit, so "0" never becomes "00".
	 if(operator_flag){
	 		account.setText("0");
	 		operator_flag = false;
	 		dot1_flag = false;
	 	}
	 else {
		if (!String.valueOf(account.getText()).equals("0") && account.length()<amountLength ) account.append("0");
		 
	 }
	 break;
	 
 case R.id.button_divide://************除號***************
	 
	 // No operation pending: keep the display as the left operand and wait for the right one.
	 if(operator == ""){	
		 operator = "/";
		 previous = account.getText();		 
		 dot1_flag = false;
		 operator_flag = true;
	 }
	 else if(operator == "+"){
		 
		 next = account.getText();
		 // Joins previous, the operator and the display into one expression; "12", "+" and "3"
		 // give "12+3", which calculating() evaluates.
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 // A whole result such as 15.0 is shown as "15" through editSum and leaves dot1_flag
		 // false; a fractional result is shown in full and sets dot1_flag because the display now
		 // has a dot.
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 // The pressed key becomes the pending operator, with the shown result as its left
		 // operand; "12+3" then / leaves "15" and "/" pending.
		 operator = "/";
		 operator_flag = true;
	 }

	 else if(operator == "-"){
		 
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "/";
		 operator_flag = true;
	 }

	 else {
		 
		 // Reached with "*" or "/" pending; that operation is evaluated in the same way before
		 // division becomes pending.
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "/";
		 operator_flag = true;
	 }
	 break;
	 
 case R.id.button_multiply://************乘號***************
	 
	 // Same three-way shape as the divide key: store the operand, or evaluate the pending
	 // operation, then make "*" pending.
	 if(operator == ""){	
		 operator = "*";
		 previous = account.getText();		 
		 dot1_flag = false;
		 operator_flag = true;
	 }
	 else if(operator == "+"){
		 
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "*";
		 operator_flag = true;
	 }

	 else if(operator == "-"){
		 
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "*";
		 operator_flag = true;
	 }

	 else {
		 
		 // Reached with "*" or "/" pending; the pending operation is applied before "*" takes its
		 // place.
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "*";
		 operator_flag = true;
	 }
	 break;
	 
 case R.id.button_minus://************減號***************
	 
	 // Same shape as the other operator keys, ending with "-" pending.
	 if(operator == ""){	
		 operator = "-";
		 previous = account.getText();		 
		 dot1_flag = false;
		 operator_flag = true;
	 }
	 else if(operator == "+"){
		 
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "-";
		 operator_flag = true;
	 }

	 else if(operator == "-"){
		 
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "-";
		 operator_flag = true;
	 }

	 else {
		 
		 // Reached with "*" or "/" pending; that operation is evaluated and the result becomes the
		 // left operand for the subtraction.
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "-";
		 operator_flag = true;
	 }
	 break;
	 
 case R.id.button_add://************加號***************
	 
	 // Same shape as the other operator keys, ending with "+" pending; "12" + "3" + shows "15" and
	 // waits for the next operand.
	 if(operator == ""){	
		 operator = "+";
		 previous = account.getText();		 
		 dot1_flag = false;
		 operator_flag = true;
	 }
	 else if(operator == "+"){
		 
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp);

		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 
		 
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 // Double.toString gives the same text as the String.valueOf calls in the other
			 // branches.
			 String retVal = Double.toString(ans);
			 account.setText(retVal);
			 previous = retVal.subSequence(0, retVal.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "+";
		 operator_flag = true;
	 }

	 else if(operator == "-"){
		 
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "+";
		 operator_flag = true;
	 }

	 else {
		 
		 // Reached with "*" or "/" pending; the result is shown and "+" becomes pending.
		 next = account.getText();
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k=0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 double ans = calculating(str.subSequence(0, str.length()));
		 
		 CharSequence tempAns;
		 if(ans % 1 == 0){
			 tempAns = String.valueOf(ans);			 
			 account.setText(editSum( (String) tempAns) );
			 str = (String) editSum( (String) tempAns);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(ans));
			 tempAns = String.valueOf(ans);
			 previous = tempAns.subSequence(0, tempAns.length() );
			 dot1_flag = true;
		 }
		 
		 
		 operator = "+";
		 operator_flag = true;
	 }
	 break;
	 
 case R.id.button_ok://************確定***************
	 
	 // 判斷運算狀態(有未執行之操作符號?)
	 if (operator != "") {
		 
		 //若有未執行之操作符號，先完成運算
		 next = account.getText();
		 // With an operator pending, that operation is finished first, so the returned figure is
		 // the evaluated result after checkNegative; "15*2" returns "30".
		 char[] arrayTemp = new char[previous.length()+1+next.length()];
		 int k = 0;
		 for(k=0; k<previous.length(); k++)
		 {
			 arrayTemp[k] = previous.charAt(k);
		 }
		 arrayTemp[k] = operator.charAt(0);
		 k++;
		 for(int j=0; j<next.length(); j++)
		 {
			 arrayTemp[k+j] = next.charAt(j);
		 }
		 String str = new String(arrayTemp); 
		 
		 double retValue = calculating(str.subSequence(0, str.length()));
		 
		 if(retValue%1 == 0){
			 String tempSum = String.valueOf(retValue);
			 account.setText(editSum(tempSum));
			 
			 str = (String)editSum(tempSum);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = false;
		 }
		 else{
			 account.setText(String.valueOf(retValue));
			 str = String.valueOf(retValue);
			 previous = str.subSequence(0, str.length() );
			 dot1_flag = true;
		 }
	
		//回傳最終運算值
	     Intent intent = new Intent();
	     Bundle bundle = new Bundle();
	     // RESULT carries formatted text such as "30" or "2.5", not a number.
	     bundle.putCharSequence("RESULT", previous);		
		 intent.putExtras(bundle);
		 this.setResult(RESULT_OK, intent); 
		 
		 this.finish(); 
	 } else {
		//若待運算字串沒有操作符號(沒運算動作，則確認待運算字串)
	     
		 Intent intent = new Intent();
	     Bundle bundle = new Bundle();
	     // No operation pending: the display goes back as typed, so a trailing dot as in "5." is
	     // returned unchanged and checkNegative is not applied.
	     bundle.putCharSequence("RESULT", account.getText());	
		 intent.putExtras(bundle);
		 this.setResult(RESULT_OK, intent); 
		 
		 this.finish(); 
	 }

	 break;
	 
 case R.id.button_ac://************AC***************
	 // Puts the display and every piece of operator state back to the values initialize sets.
	 account.setText("0");
	 dot1_flag = false;
	 operator_flag = false;
	 operator = "";
	 previous = "0";
	 next = "0";
	 break;
	 
 case R.id.button_del://************DEL***************
	 // DEL drops the last character; when that character was the dot, dot1_flag is cleared so a
	 // dot can be typed again.
	 int count_temp = account.getText().length();
	 char[] temp = String.valueOf(account.getText()).toCharArray();
	 
	 if(count_temp != 1)
	 {
		 account.setText(temp,0,count_temp-1);
		 if(String.valueOf(temp[count_temp-1]).equals("."))
			 dot1_flag = false;
	 }
	 else if(count_temp == 1)
	 {
		 // With one character left the display becomes "0" and the pending operator and both
		 // operands are cleared, while operator_flag keeps its value.
		 account.setText("0");		// AC
		 dot1_flag = false;
		 operator = "";
		 previous = "0";
		 next = "0";
	 }
	 
	 
	 break;
  }
 }
 
 /**
  * Trims the fraction from the text of a whole double, so "15.0" becomes "15". Exponent text,
  * which Double.toString uses from 10^7 upward, is kept whole, e.g. "1.0E7", since cutting at the
  * dot would leave "1".
  */
 private CharSequence editSum(String sum)
 {
	 String retVal;
	 
	 if(sum.contains("E"))
		 retVal = sum;
	 else{
		 retVal = sum.substring(0, sum.indexOf(".") );
	 }

	 return retVal;
 }

 /**
  * Splits text on + - * / and folds it strictly left to right with no operator precedence, so
  * "2+3*4" gives 20, not 14. Each operand goes through Double.valueOf, which accepts "5." and
  * ".5", and the result always passes through checkNegative.
  */
 public double calculating(CharSequence input) {	 
	 int count_temp=0;
	 char[] temp_array;

	 ArrayList<Character> input_operators=new ArrayList<Character>();
	 ArrayList<Double> input_operands=new ArrayList<Double>();
	 ArrayList<Character> operand_chars=new ArrayList<Character>();

	 int i, max_count;

		max_count = input.length();
		
		//算式長度，作迴圈使用
		for(i=0; i<max_count; i++) {
			char temp_char = input.charAt(i);
			switch (temp_char) {

				case '+':
				case '-':
				case '*':
				case '/':
					input_operators.add(temp_char);
					// An operator closes the operand gathered so far. input_operands and input_operators
					// stay paired, so operand j is combined with operator j-1.
					temp_array = new char[count_temp];//將count_temp個元素設為temp_array
					for(int j=0; j<count_temp; j++) //從operand_chars一個個完整取出
						temp_array[j] = operand_chars.get(j);
					String t = new String(temp_array);//把取出的element
					input_operands.add(Double.valueOf(t));    //把temp_array裡面的元素放到input_operands
					operand_chars = new ArrayList<Character>();
					count_temp = 0;
					break;
				
				default:
					operand_chars.add(temp_char);
					count_temp++;
					break;
			}
		}
		// The last operand has no operator after it, so it is closed here once the loop ends.
		temp_array = new char[count_temp];
                
		for(int j=0;j<count_temp;j++){
			//從operand_chars一個個完整取出
		    temp_array[j]=operand_chars.get(j);
		}
		String t = new String(temp_array);//把取出的element
		input_operands.add(Double.valueOf(t));    //把temp_array裡面的元素放到input_operands
		int check_times = input_operands.size();
		// Folding starts from the first operand; "2.5/0.5" gives operands 2.5 and 0.5, one
		// operator '/', and the value 5.0.
		double value = input_operands.get(0);
		for(int j = 1; j<check_times; j++)
		{
			char op = input_operators.get(j-1);
			switch(op)
			{
			case '+':
				value+=input_operands.get(j);
				break;
			case '-':
				value-=input_operands.get(j);
				break;
			case '*':
				value*=input_operands.get(j);
				break;
			// Division by zero does not throw for double; it gives Infinity, or NaN for 0/0, which
			// then reaches checkNegative().
			case '/':
				value/=input_operands.get(j);
				break;
			}
		}
		
		value = checkNegative(value);
		return value;
 }

  double checkNegative(double value) {
	 
	 // Any value not above zero counts here, zero and NaN included. Outside transfer mode the
	 // cash-flow mode is flipped, stored and shown on the switcher, so 3-8 returns 5 with the mode
	 // flipped, and 5-5 also flips it. Infinity from dividing by zero is above zero and passes
	 // through unchanged.
	 if (!(value > 0)) {
		 
		 if (transMode)
		 {
		 	
			 Toast.makeText(this, R.string.bill_msg_trans_negative,	Toast.LENGTH_SHORT).show();
		 }
		 else
		 {
			 if (cashflowModeSwitch) 
				 Toast.makeText(this, R.string.income_negative, Toast.LENGTH_SHORT).show();
			 else 
				 Toast.makeText(this, R.string.expense_negative, Toast.LENGTH_SHORT).show();
             
			 SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
			 // commit() writes synchronously, so the stored mode already matches the field when
			 // onResume next reads it.
			 settings.edit().putBoolean(CASHFLOW_PREF, !cashflowModeSwitch).commit();
			 cashflowModeSwitch = !cashflowModeSwitch;
			 cashflowSwitcher.setChecked(cashflowModeSwitch);
		 }
		 	
		 // Assumes the text begins with one sign character and drops it. "-12.5" becomes "12.5".
		 // For zero, "0.0" becomes ".0", which parses back to 0; NaN from 0/0 is taken as zero.
		 String str = String.valueOf(Double.isNaN(value) ? 0.0 : value);
		 str = str.substring(1, str.length());

		 // drop the leading sign character and parse the rest
		 value = Double.valueOf(str).doubleValue();
	 }
	return value;
}

/**
 * Flips the cash-flow mode and stores it, then records in CASHFLOW_SWITCHED_PREF that the mode has
 * been switched at least once. Each preference is written by its own commit.
 */
public void switchMode(View view) 
{
	SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
	settings.edit().putBoolean(CASHFLOW_PREF, !cashflowModeSwitch).commit();
	cashflowModeSwitch = !cashflowModeSwitch;
	settings.edit().putBoolean(CASHFLOW_SWITCHED_PREF, true).commit();
}

@Override
protected void onStart() {
	// Opens the FlurryAgent session before super.onStart; onStop ends it, so each start pairs with
	// one end.
	String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    FlurryAgent.onStartSession( this, FLURRY_ID );
    
    // Passes the activity-start event type and this activity to Flurry.doFlurry.
    Flurry.doFlurry(
	         Flurry.DoFlurryType.FLURRY_TYPE_ON_START_ACTIVITY,
	         this,
	         null);
    
	super.onStart();
}

@Override
protected void onStop() {
    FlurryAgent.onEndSession(this);
	super.onStop();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	
	// Passes the options-menu event type to Flurry.doFlurry and keeps the default menu handling.
	Flurry.doFlurry(
	         Flurry.DoFlurryType.FLURRY_TYPE_ON_CREATE_OPTION_MENU,
	         this,
	         null);
	return super.onCreateOptionsMenu(menu);
}

}
