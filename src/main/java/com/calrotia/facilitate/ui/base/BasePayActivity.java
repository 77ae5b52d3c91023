/*
 * Shared logic for keypad payment screens. onClick turns each keypad button into a key string for
 * the subclass's setText: "0" to "9", ".", "" for backspace and null for clear. The confirm button
 * calls commit. formatMoney, formatPhone and formatBank each take such a key string, update their
 * own buffer field and return the text to show. The buffers persist between calls, so input builds
 * up one key at a time.
 */
package com.calrotia.facilitate.ui.base;

import android.view.View;

import com.calrotia.facilitate.R;

/**
 * 快速支付基类
 */

public abstract class BasePayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw input buffers, each starting empty; the formatters append to or trim these rather than
     * reading any view.
     */
    protected String money = "";
    protected String phone = "";
    protected String bank = "";

    /**
     * PHONE and BANK are the length limits used in formatPhone and formatBank.
     */
    public final int MONEY = 8;
    public final int PHONE = 11;
    public final int BANK = 20;

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt1:
                setText("1");
                break;
            case R.id.bt2:
                setText("2");
                break;
            case R.id.bt3:
                setText("3");
                break;
            case R.id.bt4:
                setText("4");
                break;
            case R.id.bt5:
                setText("5");
                break;
            case R.id.bt6:
                setText("6");
                break;
            case R.id.bt7:
                setText("7");
                break;
            case R.id.bt8:
                setText("8");
                break;
            case R.id.bt9:
                setText("9");
                break;
            case R.id.bt10:
                setText("0");
                break;
            case R.id.bt11:
                setText(".");
                break;
            case R.id.bt13:
                commit();
                break;
            // An empty string means delete the last character and null means clear everything; all
            // three formatters handle both.
            case R.id.bt12:
                setText("");
                break;
            case R.id.cancel:
                setText(null);
                break;
        }
    }

    protected abstract void setText(String text);

    protected abstract void commit();

    /**
     * 格式化金额
     */
    protected String formatMoney(String string) {
        // null clears the amount and an empty string removes the last character; any other key is
        // appended only if it passes every check below.
        if (string == null) {
            money = "";
        } else if (!string.equals("")) {
            // A key is dropped if it would be a leading ".", follow a lone "0" with anything but
            // ".", add a second ".", add a third decimal place, or bring the value to 1,000,000 or
            // more. For example "1.2" accepts one more digit (3 - 1 = 2, not > 2) but "1.23" does
            // not (4 - 1 = 3). The leading "." test comes first, so Double.parseDouble never gets
            // "." alone; a trailing dot such as "12." still parses.
            if ((money.length() == 0 && string.equals("."))
                    || (money.equals("0") && !string.equals("."))
                    || (money.contains(".") && string.equals("."))
                    || (money.contains(".") && money.length() - money.indexOf(".") > 2)
                    || Double.parseDouble(money + string) >= 1000000) {

            } else {
                money = money + string;
                // Typing "0.00" resets the amount to empty instead of keeping a zero value.
                if(money.equals("0.00")){
                    money = "";
                }
            }
        } else {
            if (money.length() > 0) {
                money = money.substring(0, money.length() - 1);
            }
        }
        return money;
    }

    /**
     * 格式化手机号
     */
    protected String formatPhone(String string) {
        // Appends only while fewer than PHONE (11) characters are buffered, so a 12th key is
        // ignored, but an empty string still deletes at full length.
        if (string == null) {
            phone = "";
        } else if (phone.length() < PHONE || string.equals("")) {
            if (!string.equals("")) {
                phone = phone + string;
            } else {
                if (phone.length() > 0) {
                    phone = phone.substring(0, phone.length() - 1);
                }
            }
        }
        return phone;
    }

    /**
     * 格式化银行卡号
     */
    protected String formatBank(String string) {
        // Same rules as formatPhone with the BANK limit of 20, except that "." keys are ignored.
        if (string == null) {
            bank = "";
        } else if (bank.length() < BANK || string.equals("")) {
            if (!string.equals(".")) {
                if (!string.equals("")) {
                    bank = bank + string;
                } else {
                    if (bank.length() > 0) {
                        bank = bank.substring(0, bank.length() - 1);
                    }
                }
            }
        }
        // The buffer stays ungrouped; only the returned text puts two spaces before every fourth
        // character, e.g. "123456789" becomes "1234  5678  9".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bank.length(); i++) {
            if(i%4==0&&i!=0){
                sb.append("  "+bank.charAt(i));
            }else{
                sb.append(bank.charAt(i));
            }
        }
        return sb.toString();
    }
}
