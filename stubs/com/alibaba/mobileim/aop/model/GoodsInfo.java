// Stand-in for the Alibaba IM kit (no registry serves it): goods shown for a link in a chat; the
// app's advice never supplies one.
package com.alibaba.mobileim.aop.model;

public class GoodsInfo {
}
