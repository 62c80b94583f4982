/*
 * Response to a payment request, whose data is a PayInfo. PayDao reads payplatformno from it to
 * pick the payment channel and hands payorder unchanged to that channel's SDK, so these two fields
 * decide what happens after the server answers.
 */
package com.pribevel.imagerecover.bean.http.response;

import java.io.Serializable;

/**
 * 支付响应
 * 
 */
public class PayResponseBean extends ResponseBaseBean<PayResponseBean.PayInfo> implements Serializable{
	
	/**
	 * PayInfo is an inner, non-static class, so every instance belongs to an enclosing
	 * PayResponseBean. All six fields are strings, and each setter returns this so that values
	 * chain.
	 */
	public class PayInfo {
		/**
		 * 支付订单号
		 */
		private String payorderno;
		/**
		 * 支付渠道编码,详见枚举
		 */
		private String payplatformno;
		/**
		 * 支付订单
		 */
		private String payorder;
		/**
		 * 支付金额
		 */
		private String payprice;
		/**
		 * 支付标题
		 */
		private String paytitle;
		/**
		 * 支付内容
		 */
		private String paycontent;
		
		public String getPayprice() {
			return payprice;
		}
		public PayInfo setPayprice(String payprice) {
			this.payprice = payprice;
			return this;
		}
		public String getPayorderno() {
			return payorderno;
		}
		public PayInfo setPayorderno(String payorderno) {
			this.payorderno = payorderno;
			return this;
		}
		public String getPayplatformno() {
			return payplatformno;
		}
		public PayInfo setPayplatformno(String payplatformno) {
			this.payplatformno = payplatformno;
			return this;
		}
		public String getPayorder() {
			return payorder;
		}
		public PayInfo setPayorder(String payorder) {
			this.payorder = payorder;
			return this;
		}	
		public String getPaytitle() {
			return paytitle;
		}
		public PayInfo setPaytitle(String paytitle) {
			this.paytitle = paytitle;
			return this;
		}
		public String getPaycontent() {
			return paycontent;
		}
		public PayInfo setPaycontent(String paycontent) {
			this.paycontent = paycontent;
			return this;
		}
		
		/**
		 * Builds a one-line text with each value wrapped in single quotes; a field that was never
		 * set prints as null.
		 */
		@Override
		public String toString() {
			return "OrderInfo{" +
					"payorderno='" + payorderno + '\'' +
					", payplatformno='" + payplatformno + '\'' +
					", payorder='" + payorder + '\'' +
					", paytitle='" + paytitle + '\'' +
					", paycontent='" + paycontent + '\'' +
					'}';
		}
	}
}
