/*
 * Lets the user email a card payment record to an address they type. loadViewLayout takes the
 * CardInfo from the launching Intent, and onClick checks the typed address. submit then posts the
 * merchant, order and card numbers, the address and an MD5 check value, and shows a toast chosen
 * from the server reply. The address is stored only in onClick, so getMailMap depends on onClick
 * having run first.
 */
package com.welmebex.mp.lib.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmebex.mp.lib.domain.CardInfo;
import com.welmebex.mp.lib.domain.SendMailMsg;
import com.welmebex.mp.lib.parser.SendMailMsgParser;
import com.welmebex.mp.lib.utils.Constant;
import com.welmebex.mp.lib.utils.KeyUtils;
import com.welmebex.mp.lib.vo.RequestVO;
import com.welmebex.mp.pay.R;

import java.util.HashMap;

/**
 * 发送邮件到指定邮箱
 */
public class PEmpSendMail extends BaseUI {

	//邮箱输入框
	private EditText mSendMailEditText;
	
	//点击发送按钮
	private Button mClickSend;
	
	//邮箱地址
	private String mEmail;
	
	//大的bean
	private CardInfo cardInfo;
	
	/**
	 * Only the send button registers this listener in setListener, so every click is a send
	 * attempt; the text is trimmed, so input made only of spaces counts as empty.
	 */
	@Override
	public void onClick(View v) {
		//确定发送到指定邮箱
		mEmail = mSendMailEditText.getText().toString().trim();
		//邮箱为空，发送失败
		if(mEmail.equals("")){
			Toast.makeText(getApplicationContext(), R.string.send_email, Toast.LENGTH_LONG).show();
		//正常提交服务器
		}else{
			submit();
		}
	}

	@Override
	protected void findViewById() {
		mSendMailEditText = (EditText)findViewById(R.id.send_mail_edit);
		mClickSend = (Button)findViewById(R.id.click);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.payease_send_mail);
		
		//获取从Intent传递过来的大的bean
		cardInfo = (CardInfo)getIntent().getSerializableExtra("cardInfo");
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		mClickSend.setOnClickListener(this);
	}
	
	/**
	 * 点击发送按钮
	 */
	private void submit() {
		RequestVO reqVo = new RequestVO();
		reqVo.context = context;
		reqVo.requestDataMap = getMailMap();
		reqVo.requestUrl = Constant.urlSendMailTest;
		reqVo.xmlParser = new SendMailMsgParser();

		getDataFromServer(reqVo, new DataCallback<SendMailMsg>() {
			@Override
			public void processData(SendMailMsg msg, boolean isSuccess) {
				// A null reply shows a server error and an isFlag of false shows a verification
				// error; only when a reply passes both checks does exit() close the screen, so
				// after those two errors the user stays here and can try again.
				if (msg == null) {
					toast(getString(R.string.server_error));
				} else if (!msg.isFlag()) {
					toast(getString(R.string.data_verify_error));
				} else {
					if("0".equals(msg.getStatus())){
						//发送邮件成功
						if("0".equals(msg.getSendstatus())){
							toast(getString(R.string.sendyemail));
						//发送邮件失败
						}else if("1".equals(msg.getSendstatus())){
							toast(getString(R.string.email_send_fail));
							//未定义
						}else{
							toast(getString(R.string.undefined_service));
						}
					}else{
						toast(msg.getStatusdesc());
					}
					//关闭窗口
					exit();
				}
			}
		}, false);
	}
	
	/**
	 * 向服务器提交的数据
	 */
	private HashMap<String, String> getMailMap(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("v_mid", cardInfo.getMid());
		map.put("v_oid", cardInfo.getOid());
		map.put("v_cardno", cardInfo.getCardno());
		map.put("v_mail", mEmail);
		// The check value is the MD5 of mid, oid, cardno and address joined with no separator in
		// that order, e.g. "M1", "O2", "C3" and "a@b" hash the string "M1O2C3a@b"; reordering or
		// adding parts changes the hash.
		String v_mac = KeyUtils.getMD5Str(cardInfo.getMid()+cardInfo.getOid()+cardInfo.getCardno()+mEmail);
		map.put("v_mac", v_mac);
		return map;
	}
}
