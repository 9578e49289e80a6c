// Stand-in for the Alibaba IM kit (no registry serves it): remembers which app class customises
// each part of the kit; the kit's screens and notifier build their advice objects from it.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

    private static final Map<PointCutEnum, Class<?>> bound = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static synchronized void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
        bound.put(pointCut, adviceClass);
    }

    /**
     * A new advice object for the place: the bound class, or the base class (the kit's default
     * behaviour) when nothing is bound. Both are built with their (Pointcut) constructor.
     */
    public static <T> T createAdvice(PointCutEnum pointCut, Pointcut pointcut, Class<T> base) {
        Class<?> cls;
        synchronized (AdviceBinder.class) {
            cls = bound.get(pointCut);
        }
        if (cls == null) {
            cls = base;
        }
        try {
            return base.cast(cls.getConstructor(Pointcut.class).newInstance(pointcut));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build advice " + cls.getName(), e);
        }
    }
}
