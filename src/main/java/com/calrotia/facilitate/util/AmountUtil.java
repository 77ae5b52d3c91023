package com.calrotia.facilitate.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AmountUtil {
	/**
	 * 
	 * 格式化金额
	 * @param amount 分为单位
	 * @return 返回千分符格式的元为单位的金额串,如10020为100.20
	 */
	public static String formatAmount(String amount){
		// An empty string is treated as zero fen and yields "0.00".
		if(amount.equals(""))
			amount="0";
		double m=Double.parseDouble(amount)/100;
		DecimalFormat df=new DecimalFormat("#,##0.00");
		return df.format(m);
	}
	 /**
    * 向前推移
    * @param days
    */
    public static String getDate(int days){
        // 86,400,000 ms per day. It is held in a long so that day*days is multiplied as long.
        long day =1000*60*60*24;
        long now=System.currentTimeMillis()-(day*days);//以毫秒为基本单位，系统时间减掉 days天数
        Date date = new Date(now);
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

}
