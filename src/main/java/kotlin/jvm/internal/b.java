package kotlin.jvm.internal;

import java.io.Serializable;

import kotlinx.coroutines.l;

public abstract class b implements kotlin.reflect.a, Serializable
{
	/** Marker used as receiver when none is bound */
	public static final class a implements Serializable
	{
		/**
		 * A single shared instance, used as the receiver by the no-arg constructor.
		 */
		public static final a a = new a();
	}

	public transient kotlin.reflect.a a_4; //lazily computed by b()

    public final Object b_3;   //receiver
    public final Class c;      //owner class
    public final String d_3;   //name
    public final String e_3;   //signature
    public final boolean f;

	/**
	 * The owner stays null here, so c() returns null.
	 */
	public b()
	{
		b_3 = a.a;
		c = null;
		d_3 = null;
		e_3 = null;
		f = false;
	}

    /**
     * Owner, name and signature are fixed. Only the receiver and f vary per instance.
     */
    public b(Object b_3, boolean f)
    {
        this.b_3 = b_3;
		this.c = l.class;
		this.d_3 = "classSimpleName";
		this.e_3 = "getClassSimpleName(Ljava/lang/Object;)Ljava/lang/String;";
		this.f = f;
    }

	public abstract kotlin.reflect.a b();

    /** Returns the owner of this reference, or null when there is no owner class */
    public final kotlin.reflect.c c()
    {
        Class owner = this.c;
        if (owner == null) return null;
        // When f is true, the owner is wrapped in g. Otherwise it goes through j.a.
        if (f) return new g(owner);
        return j.a(owner);
    }
}
