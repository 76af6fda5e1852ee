/*
 * A bound reference whose b() returns itself and whose a() passes its receiver, viewed as f$a, to
 * l.a.
 */
package kotlin.jvm.internal;

import kotlinx.coroutines.internal.f$a;
import kotlinx.coroutines.l;

public class h extends i_2 implements kotlin.jvm.functions.a
{
	public h(Object receiver)
	{
		super(receiver);
	}

	@Override public final kotlin.reflect.a b()
	{
		return this;
	}

	@Override public final Object a()
	{
		return l.a(((f$a) this).receiver);
	}
}
