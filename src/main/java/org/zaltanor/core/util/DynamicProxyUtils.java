package org.zaltanor.core.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import net.sf.cglib.asm.ClassVisitor;
import net.sf.cglib.asm.Type;
import net.sf.cglib.beans.BeanGenerator;
import net.sf.cglib.core.ClassEmitter;
import net.sf.cglib.core.CodeEmitter;
import net.sf.cglib.core.Constants;
import net.sf.cglib.core.DefaultNamingPolicy;
import net.sf.cglib.core.EmitUtils;
import net.sf.cglib.core.Predicate;
import net.sf.cglib.core.Signature;
import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.CallbackFilter;
import net.sf.cglib.proxy.Dispatcher;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.Mixin;

import org.apache.log4j.Logger;

/**
 * Builds classes at runtime with CGLIB: bean implementations of interfaces, decorator proxies and
 * mixins.
 */
public class DynamicProxyUtils {

    private static final Logger log = Logger.getLogger(DynamicProxyUtils.class);

    /**
     * Create dynamic implementation of the interface.
     *
     * @param <T> Interface type.
     * @param inf Interface class.
     * @return Implemented object.
     */
    public static <T> T implement(final Class<? extends T> inf) {
        return implement(inf, null);
    }

    /**
     * Create dynamic implementation of the interface.
     *
     * @param <T>        Interface type.
     * @param inf        Interface class.
     * @param superclass Super class, can be null.
     * @return Implemented object.
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T implement(final Class<? extends T> inf, final Class superclass) {
        // Only interfaces are accepted, because the generated class declares inf as its single
        // implemented interface.
        if (!inf.isInterface()) {
            throw new IllegalArgumentException("Not an interface: " + inf.getName());
        }

        /**
         * Enumerate interface for all properties.
         */
        final List<PropertyDescriptor> descriptors = new LinkedList<PropertyDescriptor>();
        try {
            // Introspector does not report properties inherited from superinterfaces, so each
            // superinterface is walked on its own.
            enumerateProperties(descriptors, inf);
        } catch (IntrospectionException e) {
            log.error("Introspection failed");
            throw new RuntimeException("Failed to introspect " + inf.getName());
        }

        class Generator extends BeanGenerator {

            public Generator() {
                setSuperclass(superclass);
                setNamingPolicy(new DefaultNamingPolicy() {
                    @Override
                    public String getClassName(String prefix, String source, Object key, Predicate names) {
                        // Puts the interface name into the generated class name, for example a
                        // null prefix with inf "a.Foo" gives a name built from "a.Foo".
                        prefix = (prefix == null ? "" : prefix + "$") + inf.getName();
                        return super.getClassName(prefix, source, key, names);
                    }
                });
            }

            /**
             * Replaces the bean generator's own class layout: a no-arg constructor plus one
             * private field, getter and setter per descriptor.
             */
            public void generateClass(ClassVisitor classVisitor) throws Exception {
                ClassEmitter emitter = new ClassEmitter(classVisitor);
                emitter.begin_class(
                        Constants.V1_2, Constants.ACC_PUBLIC,
                        getClassName(),
                        superclass != null ? Type.getType(superclass) : Constants.TYPE_OBJECT,
                        new Type[]{Type.getType(inf)},
                        null
                );

                EmitUtils.null_constructor(emitter);
                for (PropertyDescriptor descriptor : descriptors) {
                    generateAccessors(emitter, descriptor);
                }
                emitter.end_class();
            }

        }

        final BeanGenerator generator = new Generator();
        // Registers the properties with the generator as well, so they form part of what the
        // generated class is built from. The interface joins them under its class name, which no
        // property has, because the properties key the class cache: two interfaces with the same
        // properties must not share a class. generateClass emits nothing for it.
        BeanGenerator.addProperties(generator, descriptors.toArray(new PropertyDescriptor[descriptors.size()]));
        generator.addProperty(inf.getName(), inf);
        T bean = (T) generator.create();

        // Only properties whose declared type is exactly List, Set, Map or Collection start out as
        // empty collections; every other property starts at its field default.
        for (PropertyDescriptor descriptor : descriptors) {
            Class type = descriptor.getPropertyType();
            Object value;
            if (type == List.class) {
                value = new LinkedList();
            } else if (type == Set.class) {
                value = new HashSet();
            } else if (type == Map.class) {
                value = new HashMap();
            } else if (type == Collection.class) {
                value = new LinkedList();
            } else {
                continue;
            }
            try {
                descriptor.getWriteMethod().invoke(bean, value);
            } catch (Exception e) {
                log.error("Failed to initialize collection property " + descriptor.getName(), e);
            }
        }

        return bean;
    }

    /**
     * Every descriptor must have a read method, because its name goes into the emitted getter; a
     * setter is emitted only for a descriptor with a write method.
     */
    private static void generateAccessors(final ClassEmitter classEmitter, final PropertyDescriptor descriptor) {
        final String fieldName = "$cglib_prop_" + descriptor.getName();
        final Type type = Type.getType(descriptor.getPropertyType());
        classEmitter.declare_field(Constants.ACC_PRIVATE, fieldName, type, null, null);
        CodeEmitter codeEmitter = classEmitter.begin_method(Constants.ACC_PUBLIC,
                new Signature(descriptor.getReadMethod().getName(), type, Constants.TYPES_EMPTY), null, null
        );
        codeEmitter.load_this();
        codeEmitter.getfield(fieldName);
        codeEmitter.return_value();
        codeEmitter.end_method();

        if (descriptor.getWriteMethod() == null) {
            return;
        }

        codeEmitter = classEmitter.begin_method(Constants.ACC_PUBLIC,
                new Signature(descriptor.getWriteMethod().getName(), Type.VOID_TYPE, new Type[]{type}), null, null
        );
        codeEmitter.load_this();
        codeEmitter.load_arg(0);
        codeEmitter.putfield(fieldName);
        codeEmitter.return_value();
        codeEmitter.end_method();
    }

    private static void enumerateProperties(
            final List<PropertyDescriptor> descriptors,
            final Class<?> cls
    ) throws IntrospectionException {
        // Descriptors are appended in order: the interface's own properties first, then each
        // superinterface's, depth first. A property met again, through a diamond or a redeclared
        // getter, is kept once; a later descriptor replaces one with no write method.
        next:
        for (PropertyDescriptor descriptor : Introspector.getBeanInfo(cls).getPropertyDescriptors()) {
            for (ListIterator<PropertyDescriptor> it = descriptors.listIterator(); it.hasNext();) {
                PropertyDescriptor known = it.next();
                if (known.getName().equals(descriptor.getName())) {
                    if (known.getWriteMethod() == null) {
                        it.set(descriptor);
                    }
                    continue next;
                }
            }
            descriptors.add(descriptor);
        }
        for (Class superinterface : cls.getInterfaces()) {
            enumerateProperties(descriptors, superinterface);
        }
    }

    /**
     * Dynamically decorate an object with the given decorator.
     *
     * @param <T>       Original object class.
     * @param original  Original object to be decorated.
     * @param decorator Decorator that adds additional behaviour.
     *                  It must implement at least one interface that's not implemented by
     *                  the original.
     * @return Decorated object, or the original if there is nothing to add.
     */
    @SuppressWarnings("unchecked")
    public static <T> T decorate(final T original, final Object decorator) {
        // Interfaces on the decorator's class that the original already implements are dropped.
        List<Class<?>> decoratorInterfaces = extractUnimplementedInterfaces(original, decorator);
        if (decoratorInterfaces.isEmpty()) {
            // we don't need to dynamicaly decorate ...
            return original;
        }

        // dispatch between the two callbacks
        final CallbackFilter filter = new CallbackFilter() {
            public int accept(final Method method) {
                // Index 0 routes to the decorator and 1 to the original. A method counts as the
                // original's when its declaring class is a type of the original, which includes
                // methods declared on Object itself and interfaces both implement.
                return method.getDeclaringClass().isInstance(original) ? 1 : 0;
            }
        };

        // A Dispatcher is asked for its target on every call, and here it always hands back the
        // same object.
        final Callback decoratorCallback = new Dispatcher() {
            public Object loadObject() {
                return decorator;
            }
        };

        final Callback originalCallback = new Dispatcher() {
            public Object loadObject() {
                return original;
            }
        };

        // proxied interfaces
        final Class[] interfaces = new Class[decoratorInterfaces.size()];
        decoratorInterfaces.toArray(interfaces);

        // Subclasses the original's class, so that class must be non-final and able to be
        // constructed by CGLIB.
        return (T) Enhancer.create(
                original.getClass(),
                interfaces,
                filter,
                new Callback[]{decoratorCallback, originalCallback}
        );
    }

    /**
     * Use CGLIB mixin to provide compositaion for two objects.
     *
     * @param original  Original object.
     * @param decorator Decorator object.
     * @return Mixed object.
     */
    public static Object mix(final Object original, final Object decorator) {
        final List<Class<?>> decoratorInterfaces = extractUnimplementedInterfaces(original, decorator);
        if (decoratorInterfaces.isEmpty()) {
            // we don't need to mix ...
            return original;
        }

        // Only interfaces declared directly on the original's class are mixed in, not those of its
        // superclasses.
        final List<Class<?>> originalInterfaces = Arrays.asList(original.getClass().getInterfaces());
        final List<Object> delegates = new LinkedList<Object>();

        int size = originalInterfaces.size();
        for (int i = 0; i < size; i++) {
            // Mixin pairs each interface with the delegate at the same index, so delegates are
            // added in the same order as the interfaces below.
            delegates.add(original);
        }
        size = decoratorInterfaces.size();
        for (int i = 0; i < size; i++) {
            delegates.add(decorator);
        }

        final List<Class> interfaces = new LinkedList<Class>();
        interfaces.addAll(originalInterfaces);
        interfaces.addAll(decoratorInterfaces);

        return Mixin.create(interfaces.toArray(new Class[interfaces.size()]), delegates.toArray());
    }

    @SuppressWarnings({"SuspiciousMethodCalls"})
    static List<Class<?>> extractUnimplementedInterfaces(final Object original, final Object decorator) {
        // Only interfaces declared directly on the decorator's class are considered. The result is
        // a new list the caller may change.
        List<Class<?>> decoratorInterfaces = new ArrayList<Class<?>>(Arrays.asList(decorator.getClass().getInterfaces()));
        for (ListIterator<Class<?>> it = decoratorInterfaces.listIterator();
             it.hasNext();) {
            Class<?> inf = it.next();
            if (inf.isInstance(original)) {
                it.remove();
            }
        }
        return decoratorInterfaces;
    }
}
