/*
 * Product row tagged PRODUCT, with prices as BigDecimal starting at zero, points, score and sales
 * counters, specifications and a store id; its identity is the id alone.
 */
package com.calbelio.app.model;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MallProduct extends ListModel {

	public String sn;
	public String fullName;
	public String thumbnail;
	public String image;
	public String unit;
	public Long point;
	public BigDecimal price = new BigDecimal(0);
	public BigDecimal marketPrice = new BigDecimal(0);
	public Integer weight;
	public int usePoint = 0;
	public Integer stock;
	public int serviceType;
	public Float score = 0f;
	public Long totalScore = 0L;
	public Long scoreCount = 0L;
	public Long sales = 0L;
	public Long weekSales = 0L;
	public Long monthSales = 0L;
	public ArrayList<MallSpecification> specifications = new ArrayList<MallSpecification>();
	public ArrayList<MallSpecificationValue> specificationValues = new ArrayList<MallSpecificationValue>();
	public long storeid;

	public MallProduct() {

		this.viewType = PRODUCT;
	}
	/**
	 * Any two products with the same id are equal, whatever their other fields; null or a
	 * non-product gives false.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof MallProduct)) {
			return false;
		}
		MallProduct mallProduct = (MallProduct) object;
		if (mallProduct.id == id ) {
			return true;
		}
		return false;
	}

	/**
	 * Hashes the decimal string of id, which keeps it consistent with equals: id 42 hashes as
	 * "42".hashCode(), which is 1662.
	 */
	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}
