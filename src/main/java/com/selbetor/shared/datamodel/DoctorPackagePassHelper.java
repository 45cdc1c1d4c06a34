/*
 * Bundles one DoctorPackage with the list of its DoctorPacItem entries, so both travel in a single
 * serialized object.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.List;

/**
 * 套餐及其服务项, 一起传递.
 */
public class DoctorPackagePassHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private DoctorPackage pac;
	/**
	 * The setter keeps the caller's list reference as given; the value may be null or an empty
	 * list.
	 */
	private List<DoctorPacItem> items;

	public DoctorPackagePassHelper() {
	}

	public DoctorPackage getPac() {
		return pac;
	}

	public void setPac(DoctorPackage pac) {
		this.pac = pac;
	}

	public List<DoctorPacItem> getItems() {
		return items;
	}

	public void setItems(List<DoctorPacItem> items) {
		this.items = items;
	}
}
