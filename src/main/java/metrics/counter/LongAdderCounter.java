/*
 * Implements Adder on top of java.util.concurrent.atomic.LongAdder, reached only through
 * reflection, so the class still loads on runtimes that lack LongAdder. The static block looks up
 * LongAdder, its add(long) and sum() methods and its public no-argument constructor once, and
 * stores either the handles or INIT_ERROR. isAvailable reports which case happened. The
 * constructor throws on failure; otherwise each instance wraps one LongAdder, and add forwards to
 * it.
 */
package metrics.counter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counter backed by java.util.concurrent.atomic.LongAdder, accessed via reflection.
 */
public final class LongAdderCounter implements Adder {

    public static final Logger LOGGER = Logger.getLogger(LongAdderCounter.class.getName());
    public static Constructor ADDER_CONSTRUCTOR;
    public static Method ADD_METHOD;
    public static Method SUM_METHOD;
    /**
     * Non-null exactly when the lookup failed; it wraps the thrown cause, or a null cause when
     * only the no-argument constructor was missing.
     */
    public static RuntimeException INIT_ERROR;
    public static final Object[] ONE_ARGS = new Object[] {1L};

    static  {
        Throwable error = null;
        Constructor adderConstructor = null;
        Method addMethod = null;
        Method sumMethod = null;
        try {
            Class adderClass = Class.forName("java.util.concurrent.atomic.LongAdder");
            addMethod = adderClass.getMethod("add", Long.TYPE);
            sumMethod = adderClass.getMethod("sum");
            Constructor[] constructors = adderClass.getConstructors();
            for (Constructor constructor : constructors) {
                if (constructor.getParameterTypes().length != 0) {
                    continue;
                }
                adderConstructor = constructor;
                break;
            }
        } catch (Throwable e) {
            LOGGER.log(Level.FINE, "LongAdder can not be found via reflection, this is normal for JDK7 and below", e);
            error = e;
        }
        if (error != null || adderConstructor == null) {
            ADDER_CONSTRUCTOR= null;
            ADD_METHOD = null;
            SUM_METHOD = null;
            INIT_ERROR = new RuntimeException(error);
        } else {
            ADDER_CONSTRUCTOR = adderConstructor;
            ADD_METHOD = addMethod;
            SUM_METHOD = sumMethod;
            INIT_ERROR = null;
        }
    }

    public final Object adder;

    public LongAdderCounter() {
        if (INIT_ERROR != null) {
            // Every construction attempt after a failed lookup throws this same stored exception
            // instance.
            throw INIT_ERROR;
        }
        try {
            adder = ADDER_CONSTRUCTOR.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isAvailable() {
        return INIT_ERROR == null;
    }

    @Override
    public void add(long delta) {
        try {
            // Reusing ONE_ARGS for a delta of 1 avoids allocating an argument array on plain
            // increments; other deltas get a fresh one-element array holding the boxed long.
            ADD_METHOD.invoke(adder, delta == 1L?ONE_ARGS:new Object[] {delta});
        } catch (IllegalAccessException e) {
            // Reflection failures, including any exception thrown inside LongAdder.add, surface as
            // unchecked RuntimeExceptions.
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
