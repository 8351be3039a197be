/*
 * Configures EventHookClassVisitor for android.webkit.WebChromeClient, mapping
 * onProgressChanged(WebView, int) to a hook method onProgressChanged(WebViewAdapter, int). When
 * EventHookAdapter asks for injected code, injectCode wraps the WebView argument in a
 * WebViewAdapter. It then calls the hook statically on WebChromApi with the progress value.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.com.google.common.collect.ImmutableMap;
import com.blueware.com.google.common.collect.ImmutableSet;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.Opcodes;
import com.blueware.objectweb.asm.Type;
import com.blueware.objectweb.asm.commons.GeneratorAdapter;
import com.blueware.objectweb.asm.commons.Method;

import java.util.Set;

/**
 * 设计目的：WebChromeClient  onProgressChanged
 */
public class WebChromClassVisitor  extends EventHookClassVisitor {
    /**
     * Internal, slash-separated class names handed to EventHookClassVisitor as its targets.
     */
    protected static final Set<String> targetClasses = ImmutableSet.of("android/webkit/WebChromeClient");
    private final InstrumentationContext context;
    private final Log log;

    private boolean injected = false;

    public WebChromClassVisitor(ClassVisitor classVisitor, InstrumentationContext context, Log log) {
        super(classVisitor, context, log, targetClasses, ImmutableMap.of(new Method("onProgressChanged", "(Landroid/webkit/WebView;I)V"), new Method("onProgressChanged", "(Lcom/blueware/agent/android/util/performance/WebViewAdapter;I)V")));
        this.context = context;
        this.log = log;
    }

    @Override
    protected int getHookType() {
        return 1;
    }

    @Override
    protected void injectCode(GeneratorAdapter generatorAdapter, Method method, Method method2) {
        // Only targets named onProgressChanged receive code; any other target method gets nothing
        // injected.
        if ("onProgressChanged".equals(method.getName())) {
            // Slot 1 holds the WebView argument, which is wrapped into a
            // WebViewAdapter before the hook call.
            generatorAdapter.visitVarInsn(Opcodes.ALOAD, 1);
            generatorAdapter.invokeStatic(Type.getObjectType("com/blueware/agent/android/util/performance/WebViewAdapterFactory"), new Method("newWebViewAdapter", "(Landroid/view/View;)Lcom/blueware/agent/android/util/performance/WebViewAdapter;"));
            // Slot 2 holds the int progress, so the stack matches the hook's
            // (WebViewAdapter, int) descriptor.
            generatorAdapter.visitVarInsn(Opcodes.ILOAD, 2);
            // method2 is the hook method passed in by EventHookAdapter. The static call consumes
            // both pushed values and, being void, leaves the stack as it was.
            generatorAdapter.invokeStatic(Type.getObjectType("com/blueware/agent/android/util/performance/WebChromApi"), method2);
        }
    }

    @Override
    protected boolean checkMethod(String name, String desc) {
        // Returns false for every name and descriptor, so this check never selects a method.
        return false;
    }
}
