/*
 * Builds a PUT request that sends a ProfileBizscopeParam with the business scope, in-city flag and
 * address, and in one form the bulk-cargo flag; no response class is given. The four-argument
 * constructor targets /profile/bizscope2 and fills all four fields. The three-argument one targets
 * /profile/bizscope. Because super() must come first, both constructors set the type and attach
 * the parameters only after it.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ProfileBizscope extends HttpRequestBase{
    public ProfileBizscope(boolean biz_scope_incity, String biz_scope, String org_address,boolean biz_scope_bulkcargo){
    	// Null data and null response class; the parameters are supplied by setParams below
    	// instead.
    	super("/profile/bizscope2",null, null);
    	setRequestType(RequestTypePut);
    	ProfileBizscopeParam param = new ProfileBizscopeParam();
    	param.setBiz_scope_incity(biz_scope_incity);
    	param.setBiz_scope(biz_scope);
    	param.setOrg_address(org_address);
    	param.setBiz_scope_bulkcargo(biz_scope_bulkcargo);
    	setParams(param);
    }
    
    /**
     * Never calls setBiz_scope_bulkcargo, so that field keeps Java's default of false.
     */
    public ProfileBizscope(boolean biz_scope_incity, String biz_scope, String org_address){
    	super("/profile/bizscope",null, null);
    	setRequestType(RequestTypePut);
    	ProfileBizscopeParam param = new ProfileBizscopeParam();
    	param.setBiz_scope_incity(biz_scope_incity);
    	param.setBiz_scope(biz_scope);
    	param.setOrg_address(org_address);
    	setParams(param);
    }
	
	public static class ProfileBizscopeParam {

		/**
		 * @return the biz_scope_bulkcargo
		 */
		public boolean isBiz_scope_bulkcargo() {
			return biz_scope_bulkcargo;
		}
		/**
		 * @param biz_scope_bulkcargo the biz_scope_bulkcargo to set
		 */
		public void setBiz_scope_bulkcargo(boolean biz_scope_bulkcargo) {
			this.biz_scope_bulkcargo = biz_scope_bulkcargo;
		}
		/**
		 * @return the biz_scope_incity
		 */
		public boolean isBiz_scope_incity() {
			return biz_scope_incity;
		}
		/**
		 * @param biz_scope_incity the biz_scope_incity to set
		 */
		public void setBiz_scope_incity(boolean biz_scope_incity) {
			this.biz_scope_incity = biz_scope_incity;
		}
		/**
		 * @return the biz_scope
		 */
		public String getBiz_scope() {
			return biz_scope;
		}
		/**
		 * @param biz_scope the biz_scope to set
		 */
		public void setBiz_scope(String biz_scope) {
			this.biz_scope = biz_scope;
		}
		/**
		 * @return the org_address
		 */
		public String getOrg_address() {
			return org_address;
		}
		/**
		 * @param org_address the org_address to set
		 */
		public void setOrg_address(String org_address) {
			this.org_address = org_address;
		}
		/**
		 * Package-private with no initialisers, so any string left unset stays null and any flag
		 * left unset stays false.
		 */
		String org_address;
		boolean biz_scope_incity;
		String biz_scope;//	经营范围
		boolean biz_scope_bulkcargo;//	是否大宗货
	}
}
