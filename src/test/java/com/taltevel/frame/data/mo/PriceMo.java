package com.taltevel.frame.data.mo;

/** A bean with a Float property, for JSONUtilTest. */
public class PriceMo {
	private Float price;

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}
}
