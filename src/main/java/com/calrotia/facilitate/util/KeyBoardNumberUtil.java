/*
 * Keeps keypad amount entry as a digit string in fen and its display text in yuan. Both are
 * static, so they are shared by every caller until clearParam resets them.
 */
package com.calrotia.facilitate.util;

public class KeyBoardNumberUtil {
	private static String str="";
	private static String text="0.00";

	//键盘点击数字.本类工具可以算是一个闭环。merchantFragment最后金额的逻辑业务，用这个工具类，算是功能性的分离吧。除开这点，UI布局，注册监听等还在原来的类上面。
	public static String setStr(int key) {
		// At ten digits, further keys are ignored and the last text is returned.
		if(str.length()<10){
			if (str.length()==0) {
				// A leading zero is dropped, so the digit string never starts with 0.
				if(key==0){
					text="0.00";
					str="";
				}else{
					str += key;
				}
			}else {
				str += key;

			}if (str.length()==0) {
				text="0.00";
			}else if (str.length()==1) {
				text="0.0"+ str;
			}else if (str.length()==2) {
				text="0."+ str;
			}else {
				// Digits "123" show as "1.23", and a single "5" shows as "0.05".
				text=str.substring(0, str.length()-2)+"."+str.substring((str.length()-2));
			}

		}
		return text;
	}

	//键盘删除数字
	public static String deleteChar() {
		// Deleting from one or no digits resets to "0.00"; "123" becomes "12", shown as "0.12".
		if (str.length()!=0&&str.length()!=1) {

			str = str.substring(0,str.length()-1);
			if (str.length()==1) {
				text="0.0"+ str;
			}else if (str.length()==2) {
				text="0."+ str;
			}else {
				text=str.substring(0, str.length()-2)+"."+str.substring((str.length()-2));
			}
		}else {
			text="0.00";
			str="";
		}
		return text;
	}

	/**
	 * 在这类中，清楚数据很重要。别退出后回来TextView的显示会有影响。只能保证在分页的时候用此清空数据
	 * 恢复初始化。
	 */
	public static void clearParam(){
		str="";
		text="0.00";
	}


	public static String getText(){
		return text;
	}

	public static String getStr(){
		return str;
	}





}
