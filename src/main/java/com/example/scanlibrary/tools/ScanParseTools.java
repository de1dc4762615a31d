/*
 * Parses a scanned string wrapped in <Azt> tags into a ScanParseBean that the caller supplies.
 * paresAzt strips the wrapper, splits off an optional <Ur>…</Ur> part that is decrypted into the
 * authorized user, and decrypts the rest with ScanAES.jiemi. Text inside <Segment> goes through
 * setSegment, which splits it on "^" into named fields or hands it to getOtherInfo; text without
 * <Segment> is stored as detail. A null decryption or any exception makes paresAzt return null,
 * even though some fields may already be written to the caller's bean.
 */
package com.example.scanlibrary.tools;

import com.example.scanlibrary.bean.ScanParseBean;
import com.google.gson.Gson;

/**
 * 二维码解密结果解析类封装
 */


public class ScanParseTools {


    /**
     * 解析内容
     *
     * @param msgstring  扫描得到的原始字符串
     * @param scanResult bean
     * @return ScanParseBean
     */
    public static ScanParseBean paresAzt(String msgstring, ScanParseBean scanResult) {

        try {
            // The Segment form needs both the exact prefix and the exact suffix; otherwise only
            // the <Azt> tags are removed, wherever they appear.
            if (msgstring.startsWith("<Azt><Segment>") && msgstring.endsWith("</Segment></Azt>")) {
                String _解码的内容 = msgstring.replace("<Azt><Segment>", "").replace("</Segment></Azt>", "");
                // Example: "<Ur>K</Ur>C" gives key "K" and content "C". If nothing follows
                // "</Ur>", split drops the empty tail, index 1 throws, and the catch returns null.
                if (_解码的内容.startsWith("<Ur>") && _解码的内容.indexOf("</Ur>") > 0) {
                    String key = _解码的内容.split("</Ur>")[0].replace("<Ur>", "");
                    String content = _解码的内容.split("</Ur>")[1];
                    String _最终字串 = ScanAES.jiemi(content);//解密内容
                    if (_最终字串 == null) return null;
                    setSegment(_最终字串, scanResult);
                    _最终字串 = ScanAES.jiemi(key);//解密授权用户
                    // By this point setSegment has already filled the bean, so a null return here
                    // leaves it partly updated.
                    if (_最终字串 == null) return null;
                    scanResult.getContent().setAuthorizedUser(_最终字串);
                } else {
                    String _最终字串 = ScanAES.jiemi(_解码的内容);//解密内容
                    if (_最终字串 == null) return null;
                    setSegment(_最终字串, scanResult);
                }
            } else {
                String _解码的内容 = msgstring.replace("<Azt>", "").replace("</Azt>", "");
                if (_解码的内容.startsWith("<Ur>") && _解码的内容.indexOf("</Ur>") > 0) {
                    String key = _解码的内容.split("</Ur>")[0].replace("<Ur>", "");
                    String content = _解码的内容.split("</Ur>")[1];
                    String _最终字串 = ScanAES.jiemi(content);
                    if (_最终字串 == null) return null;
                    scanResult.getContent().setDetail(_最终字串);
                    String _授权用户 = ScanAES.jiemi(key);
                    if (_授权用户 == null) return null;
                    scanResult.getContent().setAuthorizedUser(_授权用户);
                    scanResult.getContent().setDetail(_最终字串);
                } else {
                    String _最终字串 = ScanAES.jiemi(_解码的内容);
                    if (_最终字串 == null) return null;
                    scanResult.getContent().setDetail(_最终字串);
                }

            }
            return scanResult;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 解析分段
     *
     * @param msg        msg
     * @param scanResult scanResult
     */
    public static void setSegment(String msg, ScanParseBean scanResult) {
        // Type "1" is set first; getOtherInfo replaces it with "3" when there are fewer than 13
        // fields.
        scanResult.setType("1");
        // The limit of -1 keeps trailing empty fields, so blank values at the end still count
        // toward the 13 positions.
        String _第一次解码后字串[] = msg.split("\\^", -1);
        if (_第一次解码后字串.length >= 13) {
            scanResult.getContent().setVersion(_第一次解码后字串[0]);//版本
            scanResult.getContent().setNumber(_第一次解码后字串[1]);//编号
            scanResult.getContent().setWorkUnit(_第一次解码后字串[2]);//工作组织
            scanResult.getContent().setSerialTitle(_第一次解码后字串[3]);//题名
            scanResult.getContent().setIssueNumber(_第一次解码后字串[4]);//期号
            scanResult.getContent().setMainSendUnit(_第一次解码后字串[5]);//主送
            scanResult.getContent().setFileHeader(_第一次解码后字串[6]);//文件头
            String classification = _第一次解码后字串[7];
            if (classification == "" && classification.length() == 0) {
                scanResult.getContent().setClassified("");//秘级
                scanResult.getContent().setConfidentialityPeriod("");//保密期限
            } else {
                // A value starting with "无" keeps one character as the classification. Any other
                // value keeps up to two characters, for example "AB5" gives "AB" and period "5".
                // Whatever remains becomes the confidentiality period.
                if (classification.startsWith("无")) {
                    scanResult.getContent().setClassified(classification.substring(0, 1));//秘级
                    if (classification.length() > 1) {
                        scanResult.getContent().setConfidentialityPeriod(classification.substring(1, classification.length()));
                    } else {
                        scanResult.getContent().setConfidentialityPeriod("");//保密期限
                    }
                } else {
                    if (classification.length() >= 2) {
                        scanResult.getContent().setClassified(classification.substring(0, 2));//秘级
                        if (classification.length() > 2) {
                            scanResult.getContent().setConfidentialityPeriod(classification.substring(2, classification.length()));
                        } else {
                            scanResult.getContent().setConfidentialityPeriod("");//保密期限
                        }
                    } else {
                        scanResult.getContent().setClassified(classification);//秘级
                        scanResult.getContent().setConfidentialityPeriod("");//保密期限
                    }
                }
            }


            scanResult.getContent().setEmergencyDegree(_第一次解码后字串[8]);//缓急
            scanResult.getContent().setWrittenDate(_第一次解码后字串[9]);//缀日期
            scanResult.getContent().setReleaseLevel(_第一次解码后字串[10]);//签发等级
            scanResult.getContent().setProductionUnit(_第一次解码后字串[11]);//制作单位
            scanResult.getContent().setProductionDate(_第一次解码后字串[12]);//制作日期

            // A 14th field means extra data follows the standard 13 fields.
            if (_第一次解码后字串.length >= 14) {
                String data = "";
                // Rebuilds the first 13 fields, each followed by "^", for example "f0^…^f12^";
                // removing that text from msg leaves the custom tail, such as "x^y".
                // String.replace removes every occurrence, not just the leading one.
                for (int i = 0; i < 13; i++) {
                    data = data + _第一次解码后字串[i] + "^";
                }
                data = msg.replace(data, "");
                scanResult.getContent().setCustomField(data);

            } else {
                scanResult.getContent().setCustomField("");
            }
        } else {
            //解析自定义格式
            getOtherInfo(msg, scanResult);
        }

    }

    /**
     * 解析自定义格式或未知数据
     */
    public static void getOtherInfo(String msg, ScanParseBean scanResult) {
        // Type "3" marks data that did not match the field layout, and the whole decrypted text is
        // kept as detail.
        scanResult.setType("3");
        scanResult.getContent().setDetail(msg);
    }


    /**
     * bean转json
     */

    public static String beanToJson(ScanParseBean data) {

        // Gson serializes the bean through its fields, using the declared ScanParseBean type.
        return new Gson().toJson(data, ScanParseBean.class);
    }

}
