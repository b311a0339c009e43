/*
 * The list starts empty, so a response without result gives an empty list rather than null.
 */
package net.torritor.aiyoutong.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构列表的返回结果
 */
public class CertificationInfo {

	private List<CertificationBean> result = new ArrayList<CertificationBean>();

	public List<CertificationBean> getResult() {
		return result;
	}
}
