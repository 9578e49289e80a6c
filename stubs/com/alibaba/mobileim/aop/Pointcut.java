// Stand-in for the Alibaba IM kit (no registry serves it): the kit part (screen or notifier) an
// advice object is made for; advice classes take it in their constructor.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
