package com.solralix.seoul;

/** 发布接口 */
public interface PublishInterface {

	/** 上传 */
	public void upload();

	/** 发布 */
	public void publish();

}
