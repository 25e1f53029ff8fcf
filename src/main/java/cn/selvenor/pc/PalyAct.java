/*
 * Lets the user pay for a course order or top up an account balance through Alipay or WeChat Pay,
 * then either opens the agreement-signing screen or refreshes the cached balance. On creation it
 * fetches recharge settings to learn the Alipay gateway, reads the order details from the
 * launching intent and creates the WeChat API object. A tap on the Alipay label either requests a
 * recharge or creates a pay order on the server. The returned order string goes to the Alipay SDK
 * on a worker thread, and the result comes back to payHandler on the main thread. The WeChat path
 * creates an order, fetches a prepay id, signs a PayReq locally and sends it to the WeChat app;
 * isRecharging, set only on the Alipay recharge path, decides what a successful payment does next.
 */
package cn.selvenor.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.WxPayConfig;
import cn.selvenor.course.SignAgreementAct;
import cn.selvenor.domain.PayParameters;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.wxapi.HashUtil;

import com.alipay.msp.Result;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import util.ApiRequest;
import util.CryptoUtil;
import util.DateUtils;
import util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PalyAct extends BaseActivity implements OnClickListener {
	private IWXAPI wxApi;// 微信支付
	/**
	 * A single request object that is reused: sendWechatPayRequest fills every field and
	 * sendWechatReq sends it, so those two must run in that order.
	 */
	private PayReq payReq;
	/**
	 * Accumulates the prepay id, the string that was signed and the resulting signature for each
	 * WeChat attempt.
	 */
	private StringBuffer debugLog;
	private SharedPreferences prefs;

	/**
	 * accountRecharge and singleBuy come from the intent: the first chooses recharge over order
	 * payment, the second decides whether MainAct screens are closed after success; isRecharging
	 * turns true only once an Alipay recharge is accepted by the server.
	 */
	private boolean isRecharging = false, accountRecharge,singleBuy;
	/**
	 * payType is sent as the type filter when loading recharge settings; gateway stays null until
	 * that asynchronous response sets it.
	 */
	private String orderGuid, orderId, orderPrice, payType="android_alipay",gateway;

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				showMessage(String.valueOf(msg.obj));
				break;
			case 3:
				Result payResult = new Result(
						(Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Status "9000" is handled as success and "6001" as a cancelled payment; every
				// other status is reported as a failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					// The same success status leads to a balance refresh after a recharge, but to
					// the agreement screen and a stored course time after an order payment.
					if(isRecharging){
						showMessage("充值成功");
						refreshBalance();
					}else{
						openSignAgreement();
						// 缓存学习时间
						saveCourseTime();
					}
				} else if (TextUtils.equals(resultStatus, "6001")) {
					showMessage(R.string.Cancel_the_payment);
				} else {
					showMessage(R.string.payment_failure);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		App.addActivity(this);
		// The request is asynchronous, so gateway is filled in some time after onCreate returns.
		loadRechargeInfo();
		initViews();
		// prefs has to be assigned before parseIntent, because parseIntent writes the order guid
		// into it.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		parseIntent(getIntent());

		// 微信支付
		wxApi = WXAPIFactory.createWXAPI(this, WxPayConfig.appId);
		payReq = new PayReq();
		debugLog = new StringBuffer();
	}
	
	/**
	 * Posts session, uid and payType, then parses each entry of "list" into PayParameters and
	 * decrypts its parameter string as JSON. gateway is copied only when that decryption yields a
	 * JSON object and the entry type is android_alipay; a later matching entry overwrites an
	 * earlier one. Parse failures and network errors are ignored, which leaves gateway unchanged.
	 */
	private void loadRechargeInfo() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("type", payType);
		ApiRequest.request("https://api3.learnsite.example:8080/user/getrechargeinfo",
				params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response);
								int errcode = json.optInt("errcode");
								if (errcode == 0 && json.has("list")) {
									JSONArray jsonArray = json.optJSONArray("list");
									if (jsonArray != null || jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray.optJSONObject(i);
											PayParameters p = new Gson().fromJson(jsonObject.toString(), PayParameters.class);
											
											JSONObject js = null;
											try {
												// A failed decryption or parse leaves js null, so
												// the entry is skipped.
												js = new JSONObject(CryptoUtil.decrypt(p.getParameter(), "YOUR_DES_KEY"));
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (js != null) {
												switch (p.getType()) {
												case "android_alipay":
													gateway = p.getGateway();
													break;
												default:
													break;
												}
											}
										}
									}
								}
							} catch (Exception e) {

							}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {}

				});

	}

	/**
	 * Copies the order extras into fields and commits orderguid to the default preferences
	 * synchronously; when that extra is absent, null is stored.
	 */
	private void parseIntent(Intent intent) {
		if (intent != null) {
			singleBuy = intent.getBooleanExtra("isSingleBuy", false);
			orderId = intent.getStringExtra("orderid");
			orderGuid = intent.getStringExtra("orderguid");
			prefs.edit().putString("orderguid", orderGuid).commit();
			orderPrice = intent.getStringExtra("orderprice");
			accountRecharge = intent.getBooleanExtra("accountRecharge", false);
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_play);
		findViewById(R.id.lbl_Alipay).setOnClickListener(this);
		findViewById(R.id.lbl_weixin).setOnClickListener(this);
		// The WeChat label gets a listener but is hidden, so only the Alipay and back controls can
		// be tapped.
		findViewById(R.id.lbl_weixin).setVisibility(View.GONE);
		findViewById(R.id.bkw_login_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Recharge calls need orderprice to be a numeric string, because it is parsed with
		// Double.valueOf; type "1" marks Alipay and "2" marks WeChat in requestRecharge.
		switch (v.getId()) {
		case R.id.lbl_Alipay:
			// 支付宝支付
			if(accountRecharge){
				requestRecharge(Double.valueOf(orderPrice), gateway, "1");
			}else{
				createPayOrder();
			}
			break;
		case R.id.lbl_weixin:
			// 微信支付
			if(accountRecharge){
				requestRecharge(Double.valueOf(orderPrice), "weixinpay", "2");
			}else{
				createWechatOrder();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 账户充值
	 * @param num
	 */
	private void requestRecharge(double num,String gateway,final String type){
		showLoading("页面加载中.....");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("price", DateUtils.formatPrice(Double.valueOf(num)));
		params.put("gateway", gateway);
		ApiRequest.request("http://api2.studyhub.example/Api/accountrecharge.ashx", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					int errcode = object.optInt("errcode");
					String errmsg = object.optString("errmsg");
					if (errcode == 0) {
						if(type.equals("1")){
							// 支付宝
							isRecharging = true;
							startAlipay(object);
						}else{
							// 微信支付
							String out_trade_no = object.optString("out_trade_no");
							// Only the recharge path stores this flag; createWechatOrder goes to
							// requestPrepayId without it.
							prefs.edit().putBoolean("flag", true).commit();
							requestPrepayId(out_trade_no);
						}
					}else{
						showMessage(errmsg);
					}
					dismissLoading();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				error.printStackTrace();
			}
		});
	}

	/**
	 * 生成支付订单
	 */
	public void createPayOrder() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("orderguid", orderGuid);
		params.put("orderid", orderId);
		params.put("orderprice", orderPrice);
		params.put("gateway",gateway);
		ApiRequest.request("http://api2.studyhub.example/Api/createpayorder.ashx",
				params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int errcode = object.optInt("errcode");
							String errmsg = object.optString("errmsg");
							if (errcode == 0) {
								startAlipay(object);
							} else {
								showMessage(errmsg);
							}
							dismissLoading();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						error.printStackTrace();
					}
				});
	}

	/**
	 * 支付宝支付
	 * @param object 
	 */
	public void startAlipay(final JSONObject object) {
		final String orderInfo = object.optString("alipay_orderinfo");
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PalyAct.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 生成微信交易订单
	 */
	public void createWechatOrder() {
		showLoading("页面加载中.....");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("orderguid", orderGuid);
		params.put("orderid", orderId);
		params.put("orderprice", orderPrice);
		params.put("gateway", "weixinpay");
		Logger.debug("devlog", orderGuid+"   "+orderId+"  "+orderPrice);
		ApiRequest.request("http://api2.studyhub.example/Api/createpayorder.ashx",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int errcode = object.optInt("errcode");
							String errmsg = object.optString("errmsg");
							Logger.debug("devlog", errcode+"微信支付  "+errmsg);
							if (errcode == 0) {
								String out_trade_no = object.optString("out_trade_no");
								requestPrepayId(out_trade_no);
							} else {
								showMessage(errmsg);
							}
							dismissLoading();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						error.printStackTrace();
					}
				});
	}

	/**
	 * 请求获取订单prepay_id
	 * 
	 * @param orderid
	 */
	public void requestPrepayId(String orderid) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("orderid", orderid);
		ApiRequest.request("http://api2.learnsite.example/Api/weixinpay_unifiedorder_zhikao_app_bdy.aspx", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					int errcode = object.optInt("errcode");
					String errmsg = object.optString("errmsg");
					Logger.debug("devlog", errcode+"微信支付 2号 "+errmsg);
					if (errcode == 0) {
						String prepay_id = object.optString("prepay_id");
						debugLog.append("prepay_id\n" + prepay_id + "\n\n");
						// 发送微信请求
						sendWechatPayRequest(prepay_id);
						sendWechatReq();
					} else {
						showMessage(errmsg);
					}
					dismissLoading();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				error.printStackTrace();
			}
		});
	}
	
	/**
	 * 构建微信支付请求并签名
	 */
	public void sendWechatPayRequest(String prepay_id) {
		Logger.debug("devlog", "微信支付 3号 "+prepay_id);
		payReq.appId = WxPayConfig.appId;
		payReq.partnerId = WxPayConfig.partnerId;
		payReq.prepayId = prepay_id;
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = genNonceStr();
		// genTimeStamp returns whole seconds, for example 12,345 ms becomes 12.
		payReq.timeStamp = String.valueOf(genTimeStamp());
		Logger.debug("devlog", "微信支付调用 ");
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

		payReq.sign = signParams(signParams);

		debugLog.append("sign\n" + payReq.sign + "\n\n");
		Log.e("orion", signParams.toString());
	}

	/**
	 * 生成随机串
	 */
	private String genNonceStr() {
		Random random = new Random();
		return HashUtil.digest(String.valueOf(random.nextInt(10000)).getBytes());
	}

	/**
	 * 生成时间戳（秒）
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
    
	/**
	 * 按顺序拼接参数并附加密钥，生成大写签名
	 */
	private String signParams(List<NameValuePair> signParams) {
		StringBuilder tmpBuilder = new StringBuilder();
		for (int i = 0; i < signParams.size(); i++) {
			tmpBuilder.append(signParams.get(i).getName());
			tmpBuilder.append('=');
			tmpBuilder.append(signParams.get(i).getValue());
			tmpBuilder.append('&');
		}
		tmpBuilder.append("key=");
		tmpBuilder.append(WxPayConfig.key);

		debugLog.append("sign str\n" + tmpBuilder.toString() + "\n\n");
		String sign = HashUtil.digest(tmpBuilder.toString().getBytes()).toUpperCase();
		Log.e("orion", sign);
		return sign;
	}

	/**
	 * 将应用注册到微信平台
	 */
	private void sendWechatReq() {
		wxApi.registerApp(WxPayConfig.appId);
		wxApi.sendReq(payReq);
	}
	
	/**
	 * 缓存学习时间
	 */
	private void saveCourseTime() {
		getSharedPreferences("user_"+App.getUser(this).getUid(), Context.MODE_PRIVATE).edit().putLong("mycourse", System.currentTimeMillis()).commit();
	}
	
	/**
	 * Fetches agreement parameters for the paid order. On success it closes MainAct screens unless
	 * this is a single purchase, adds orderguid to the response and passes the whole JSON as a
	 * string extra to SignAgreementAct with request code 1.
	 */
	private void openSignAgreement() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid",
				App.getUser(context).getSessionid());
		params.put("orderguid", orderGuid);
		params.put("uid", App.getUser(context).getUid());

		ApiRequest.request("http://localapi2.studyhub.example/Api/getxieyiparameter.ashx", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int errcode = object.optInt("errcode");
							String errmsg = object.optString("errmsg");
							if (errcode == 0) {
								if(!singleBuy) App.finishActivities(MainAct.class);
                                Intent intent = new Intent(context, SignAgreementAct.class);
                                try {
									object.put("orderguid", orderGuid);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								intent.putExtra("isSingleBuy", singleBuy);
								intent.putExtra("jsonObject", object.toString());
                                startActivityForResult(intent, 1);
							} else {
								showMessage(errmsg);
							}
							dismissLoading();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						error.printStackTrace();
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child's result code becomes this activity's result, so the caller receives the
		// outcome of the agreement screen; request 1 then closes this screen too.
		setResult(resultCode);
		if(requestCode == 1) {
			finish();
		}
	}
	
	/**
	 * Updates the cached user balance and bkgold after a recharge. bkgold is cut at the first dot
	 * before parsing, for example "12.50" becomes "12" and then 12. A single purchase returns
	 * RESULT_OK to the caller; otherwise the MainAct screens are closed as well.
	 */
	private void refreshBalance(){
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		ApiRequest.request("http://api2.studyhub.example/Api/mybalance.ashx",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int errcode = object.optInt("errcode");
							String errmsg = object.optString("errmsg");
							if (errcode == 0) {
								App.getUser(context).setBalance(object.optDouble("balance"));
								String bkgold = object.optString("bkgold");
								bkgold = bkgold.split("\\.")[0];
								App.getUser(context).setBkgold(Integer.parseInt(bkgold));
								if(singleBuy){
									setResult(RESULT_OK);
									finish();
						        }else{
						        	App.finishActivities(MainAct.class);
									finish();
						        }
							} else {
								showMessage(errmsg);
							}
							dismissLoading();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						error.printStackTrace();
					}
				});
	}
}
