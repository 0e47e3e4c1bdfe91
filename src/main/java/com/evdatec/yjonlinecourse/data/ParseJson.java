/*
 * Turns the login response JSON into a UserInfo and also stores the token and username in the
 * static Constant fields. changePassword, token and the userEntity object must be present. Every
 * other user field is copied only when present and not JSON null, so absent ones keep UserInfo's
 * defaults. Any failure returns null instead of throwing.
 */
package com.evdatec.yjonlinecourse.data;

import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据，提供业务端使用
 */
public class ParseJson {
	
	/**
	 * 解析用户登录返回的json
	 * @param json 登录接口返回的json
	 * @return 用户信息，解析失败时返回null
	 */
	public static UserInfo parseUserInfo(String json){
		UserInfo info = new UserInfo();
		// Both globals are blanked first, so a parse that fails before the token is read leaves
		// them empty rather than holding an earlier user's values.
		Constant.TOKEN ="";
		Constant.USERNAME = "";
		try{
			JSONObject jsonObject =  new JSONObject(json);
			// getBoolean and getString throw JSONException when the key is missing, which ends the
			// parse with a null result.
			info.setChangePassword(jsonObject.getBoolean("changePassword"));
			info.setToken(jsonObject.getString("token"));
			Constant.TOKEN = jsonObject.getString("token");
			
			// getJSONObject throws instead of returning null when userEntity is missing, so that
			// case returns null even though Constant.TOKEN has already been set.
			JSONObject userentity = jsonObject.getJSONObject("userEntity");
			if(userentity != null){
				// The isNull check skips keys whose value is JSON null, leaving the field at its
				// default; each optional field below follows this pattern.
				if(userentity.has("username")&&!userentity.isNull("username")){
					info.setUsername(userentity.getString("username"));
					Constant.USERNAME = userentity.getString("username");
				}
				if(userentity.has("campusid")&&!userentity.isNull("campusid")){
					info.setCampusid(userentity.getInt("campusid"));
				}
				if(userentity.has("cardno")&&!userentity.isNull("cardno")){
					info.setCardno(userentity.getString("cardno"));
				}
				if(userentity.has("category")&&!userentity.isNull("category")){
					info.setCategory(userentity.getInt("category"));
				}
				if(userentity.has("classid")&&!userentity.isNull("classid")){
					info.setClassid(userentity.getInt("classid"));
				}
				if(userentity.has("classname")&&!userentity.isNull("classname")){
					info.setClassname(userentity.getString("classname"));
				}
				if(userentity.has("createby")&&!userentity.isNull("createby")){
					info.setCreateby(userentity.getString("createby"));
				}
				if(userentity.has("gender")&&!userentity.isNull("gender")){
					info.setGender(userentity.getInt("gender"));
				}
				if(userentity.has("gradeid")&&!userentity.isNull("gradeid")){
					info.setGradeid(userentity.getString("gradeid"));
				}
				if(userentity.has("schoolcode")&&!userentity.isNull("schoolcode")){
					info.setSchoolcode(userentity.getString("schoolcode"));
				}
				if(userentity.has("schoolid")&&!userentity.isNull("schoolid")){
					info.setSchoolid(userentity.getInt("schoolid"));
				}
				if(userentity.has("schoolname")&&!userentity.isNull("schoolname")){
					info.setSchoolname(userentity.getString("schoolname"));
				}
				if(userentity.has("status")&&!userentity.isNull("status")){
					info.setStatus(userentity.getInt("status"));
				}
				if(userentity.has("tel")&&!userentity.isNull("tel")){
					info.setTel(userentity.getString("tel"));
				}
				if(userentity.has("termid")&&!userentity.isNull("termid")){
					info.setTermid(userentity.getInt("termid"));
				}
				if(userentity.has("usercode")&&!userentity.isNull("usercode")){
					info.setUsercode(userentity.getString("usercode"));
				}
				if(userentity.has("userid")&&!userentity.isNull("userid")){
					info.setUserid(userentity.getString("userid"));
				}
				if(userentity.has("acl")&&!userentity.isNull("acl")){
					JSONObject aclinfo = userentity.getJSONObject("acl");
					if(aclinfo!=null){
						// The whole acl object is kept as its JSON text rather than split into
						// fields.
						info.setAuthString(aclinfo.toString());
					}
					
				}
			}
			
			return info;
			
		}catch(JSONException e){
			// Any other exception also falls through to the null return, without logging.
			e.printStackTrace();
			
		}catch(Exception e){
			
			
		}
		
		return null;
		
	}
	
}
