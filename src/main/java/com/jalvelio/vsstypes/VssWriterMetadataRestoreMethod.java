/*
 * Immutable holder for a writer's restore method. It keeps the method type, service name, user
 * procedure, writer involvement, reboot flag and alternate mapping count, all set once in the
 * constructor.
 */
package com.jalvelio.vsstypes;

public class VssWriterMetadataRestoreMethod {
	private final VssRestoreMethodType method;
	private final String serviceName;
	private final String userProcedure;
	private final VssWriterRestoreInvolvementType writerRestoreInvolvement;
	private final boolean rebootRequired;
	private final int alternateMappingCount;
	
	/**
	 * Stores the arguments exactly as given, with no checks, so null strings, null enums or any
	 * count, even a negative one, come back unchanged from the getters.
	 */
	public VssWriterMetadataRestoreMethod(VssRestoreMethodType method, String serviceName,
			String userProcedure, VssWriterRestoreInvolvementType writerRestoreInvolvement,
			boolean rebootRequired, int alternateMappingCount) {
		this.method=method;
		this.writerRestoreInvolvement=writerRestoreInvolvement;
		this.serviceName=serviceName;
		this.userProcedure=userProcedure;
		this.rebootRequired=rebootRequired;
		this.alternateMappingCount=alternateMappingCount;
	}
	
	public VssRestoreMethodType getMethod() {
		return method;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public String getUserProcedure() {
		return userProcedure;
	}
	
	public VssWriterRestoreInvolvementType getWriterRestoreInvolvement() {
		return writerRestoreInvolvement;
	}
	
	public boolean isRebootRequired() {
		return rebootRequired;
	}
	
	public int getAlternateMappingCount() {
		return alternateMappingCount;
	}
}
