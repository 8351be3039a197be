/*
 * Parses class bytes with ASM's visitor API into flat lists that tests can compare with
 * assertEquals. It keeps field names and class annotation descriptors, and for each method the
 * invoke, ldc and field instructions in the order they appear. The constructor makes a single
 * ClassReader pass, and code then looks a method up by name plus descriptor.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.AnnotationVisitor;
import com.blueware.objectweb.asm.ClassReader;
import com.blueware.objectweb.asm.FieldVisitor;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.commons.EmptyVisitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads back a class file: its fields, annotations, and each method's calls ("owner.name") and constants. */
final class ClassView {
	final List<String> fields = new ArrayList<>();
	final List<String> annotations = new ArrayList<>();
	/**
	 * Keyed by name followed by descriptor, such as "work()V"; the LinkedHashMap keeps declaration
	 * order, which also shows in code's failure message.
	 */
	final Map<String, List<String>> methods = new LinkedHashMap<>();

	ClassView(byte[] bytes) {
		new ClassReader(bytes).accept(new EmptyVisitor() {
			@Override
			public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
				annotations.add(desc);
				// Returning null skips the annotation's values, so only the descriptor is kept.
				return null;
			}

			@Override
			public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
				fields.add(name);
				return null;
			}

			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				// Each method gets its own list, filled by the inner visitor as ASM walks the
				// body. Loads, returns, jumps and other instructions are not recorded, so the list
				// shows only calls, constants and field accesses.
				final List<String> code = new ArrayList<>();
				methods.put(name + desc, code);
				return new EmptyVisitor() {
					@Override
					public void visitMethodInsn(int opcode, String owner, String n, String d) {
						// Entries read like "java/net/URL.openConnection": internal owner name, a
						// dot and the method name, without the descriptor, so overloads look
						// alike.
						code.add(owner + "." + n);
					}

					@Override
					public void visitLdcInsn(Object cst) {
						code.add("ldc " + cst);
					}

					@Override
					public void visitFieldInsn(int opcode, String owner, String n, String d) {
						// Only the field's name is kept, not its owner or whether it is read or
						// written.
						code.add("field " + n);
					}
				};
			}
		}, 0);
	}

	List<String> code(String method) {
		List<String> c = methods.get(method);
		// A missing method fails with every known key listed, instead of a NullPointerException
		// later in the test.
		if (c == null)
			throw new AssertionError("no method " + method + " in " + methods.keySet());
		return c;
	}
}
