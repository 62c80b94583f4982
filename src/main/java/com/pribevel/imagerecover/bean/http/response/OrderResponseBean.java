/*
 * Response for an order query. The inherited head and data fields hold the result, and data is
 * typed as OrderInfo, which carries the price, title, content and image count, all as strings.
 */
package com.pribevel.imagerecover.bean.http.response;

import java.io.Serializable;

/**订单响应
 */
public class OrderResponseBean extends ResponseBaseBean<OrderResponseBean.OrderInfo> implements Serializable{
	
	/**
	 * OrderInfo is an inner, non-static class, so creating one outside this file needs an
	 * enclosing instance, as in response.new OrderInfo(). Its setters return this so that values
	 * chain.
	 */
	public class OrderInfo{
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
		/**
		 * 可恢复图片数量
		 */
		private String imgcount;
		
		public String getPayprice() {
			return payprice;
		}
		public OrderInfo setPayprice(String payprice) {
			this.payprice = payprice;
			return this;
		}
		public String getPaytitle() {
			return paytitle;
		}
		public OrderInfo setPaytitle(String paytitle) {
			this.paytitle = paytitle;
			return this;
		}
		public String getPaycontent() {
			return paycontent;
		}
		public OrderInfo setPaycontent(String paycontent) {
			this.paycontent = paycontent;
			return this;
		}
		
		public String getImgcount() {
			return imgcount;
		}
		public OrderInfo setImgcount(String imgcount) {
			this.imgcount = imgcount;
			return this;
		}
		
		
		@Override
		public String toString() {
			return "OrderInfo{" +
					"payprice='" + payprice + '\'' +
					", paytitle='" + paytitle + '\'' +
					", paycontent='" + paycontent + '\'' +
					'}';
		}
	}
}
