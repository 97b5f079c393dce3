/*
 * Holds two health-check values: a list of strings under rman and one string, which the
 * constructor takes as netSession.
 */
package com.jalvelio.orarman.interop;

import java.util.List;

public class HealthCheckResults {

	private List<String> rman;
	private String sqlSession;

	public HealthCheckResults(List<String> rman, String netSession) {
		this.rman = rman;
		this.sqlSession = netSession;
	}

	public List<String> getRman() {
		return rman;
	}

	public String getSqlSession() {
		return sqlSession;
	}
}
