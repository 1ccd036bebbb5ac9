// Stand-in for the platform framework (com.mbap), which is not part of these plug-ins: the plug-ins'
// services extend it and call none of its members.
package com.mbap.mybatis.ty.service;

public abstract class BaseService {
}
