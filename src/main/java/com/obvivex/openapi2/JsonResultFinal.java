package com.obvivex.openapi2;

/**
 * Copies every field of a JsonResult, and null leaves the defaults. oData holds the typed payload.
 */
public class JsonResultFinal<T> extends JsonResult {
 
	public JsonResultFinal(JsonResult jr) {
		if (jr != null) {
			this.data = jr.data;
			this.message = jr.message;
			this.status = jr.status;
			this.statusOfHttp = jr.statusOfHttp;
			this.code = jr.code;
			this.success = jr.success;
		}
	}
   
   public T oData = null;
}
