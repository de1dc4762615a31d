/*
 * Builds the encrypted update-check request and parses the server reply. getUpdateInfo stores a
 * new random code in the static uuidRand and sends it inside the encrypted request.
 * parsingUpdateData then uses that code as the key for the DETAIL block. So parsing must follow
 * the getUpdateInfo call that produced the reply, and a later request in between replaces the key.
 */
package com.dratetro.DigitalTrust.utils.update;

import android.content.Context;
import android.util.Log;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.bean.UpdateBean;
import com.fenmevo.sdk.common.Base64Utils;
import com.dratetro.DigitalTrust.utils.MyLog;

public class UpdateUtil {

    /**
     * Response key shared between the two methods; null until getUpdateInfo runs.
     */
    static String uuidRand;
	/** * 输出xml数据 */
	public static String getUpdateInfo(Context context) {

		// If the helper returns 7 single-byte characters, the code is 16 bytes, a valid AES key
		// length.
		uuidRand = "azt#Sign@"+RandomUntil.getNumLargeSmallLetter(7);
		try {
			StringBuilder infoxml = new StringBuilder();
			infoxml.append("<"+"information" +">");
			{
				infoxml.append("<"+"projectNo" +">");
				infoxml.append("PRDUM000766");
				infoxml.append("</"+"projectNo" +">");
				// 产品编号
				infoxml.append("<"+"productNo" +">");
				// 30007 when the platform flag equals 1, otherwise 30008.
				int productNo = BaseSetting.widsomSeal_App_platform != 1?30008:30007;
				infoxml.append(productNo);
				infoxml.append("</"+"productNo" +">");

				
				infoxml.append("<"+"versionNo" +">");
				infoxml.append(getVersionName(context));
				infoxml.append("</"+"versionNo" +">");
			}
			infoxml.append("</"+"information" +">");
			infoxml.append("<"+"randCode" +">");
			infoxml.append(uuidRand);
			infoxml.append("</"+"randCode" +">");
			// the random code is the response key, so it is masked in the log
			MyLog.e("update："+infoxml.toString().replace(uuidRand, "****"));
			// The request is encrypted with the fixed key and wrapped in begin and end markers;
			// any exception yields null.
			return "<EasysignBegin>"+AES.updateJiami(infoxml.toString(),"PLACEHOLDER_KEY_")+"<EasysignEnd>";
		} catch (Exception e) {
			return null;
		}

	}
	
	
	public static String getVersionName(Context context)
			throws Exception {
		return BaseSetting.versionName;
	}
	
	public static UpdateBean parsingUpdateData(String updataData){
		UpdateBean updateBean = new UpdateBean();
		try {
			// Each offset is the length of the opening tag: "<CODE>0</CODE>" gives 0 + 6, so the
			// value starts at index 6. A missing tag gives -1 and substring throws, leaving later
			// fields unset.
			updateBean.code = updataData.substring(updataData.indexOf("<"+"CODE"+">")+6,updataData.indexOf("</"+"CODE"+">"));
			if(updateBean.code.equals("0")){
				String s = updataData.substring(updataData.indexOf("<"+"DETAIL"+">")+8,updataData.indexOf("</"+"DETAIL"+">"));
				s = AES.updateJiemi(s,uuidRand);
				Log.i("UpdateUtil","update--->"+s);
				updateBean.version = s.substring(s.indexOf("<"+"version"+">")+9,s.indexOf("</"+"version"+">"));
				// Only version "1" carries the message, URL, new version and update type.
				if(updateBean.version.equals("1")){
					updateBean.versionMessage = Base64Utils.getFromBASE64StringUtf(s.substring(s.indexOf("<"+"versionMessage"+">")+16,s.indexOf("</"+"versionMessage"+">")));
					updateBean.versionUrl1 =  s.substring(s.indexOf("<"+"versionUrl1"+">")+13,s.indexOf("</"+"versionUrl1"+">"));
					updateBean.newVersion =  s.substring(s.indexOf("<"+"newVersion"+">")+12,s.indexOf("</"+"newVersion"+">"));
					updateBean.versionMessage = updateBean.versionMessage.replaceAll("\n","");
					updateBean.versionMessage = updateBean.versionMessage.replaceAll("\r","");
					updateBean.updateType = s.substring(s.indexOf("<"+"updateType"+">")+12,s.indexOf("</"+"updateType"+">"));
				}
			}
			else {
				// A nonzero code carries a Base64 error message, decoded as GBK.
				updateBean.msg = Base64Utils.getFromBASE64gbkString(updataData.substring(updataData.indexOf("<"+"MSG"+">")+5,updataData.indexOf("</"+"MSG"+">")));	
			}
			
		} catch (Exception e) {
			// The partly filled bean is still returned.
			Log.e("UpdateUtil", "parse update data failed", e);
		}
		
		return updateBean;
	}
	


}
