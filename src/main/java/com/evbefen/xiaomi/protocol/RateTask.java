package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class RateTask extends HttpRequestBase{
    public RateTask(int task_id, float rate, String ratemsg){
    	// task_id travels in the query string, so task_id 42 gives
    	// "/social/tasks/rating?task_id=42". Rating and message go in the params.
    	super("/social/tasks/rating?task_id=" + task_id, null, null);
    	setRequestType(RequestTypePost);
    	RateTaskParam param = new RateTaskParam();
    	param.setRating(rate);
    	param.setRating_msg(ratemsg);
    	setParams(param);
    }
	
	public static class RateTaskParam {
		/**
		 * A float, so a half score such as 4.5 is kept. No range is checked.
		 */
		float rating;//	评价分数
		String rating_msg;//	评价内容
		/**
		 * @return the rating
		 */
		public float getRating() {
			return rating;
		}
		/**
		 * @param rating the rating to set
		 */
		public void setRating(float rating) {
			this.rating = rating;
		}
		/**
		 * @return the rating_msg
		 */
		public String getRating_msg() {
			return rating_msg;
		}
		/**
		 * @param rating_msg the rating_msg to set
		 */
		public void setRating_msg(String rating_msg) {
			this.rating_msg = rating_msg;
		}
	}
}
