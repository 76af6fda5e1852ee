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

	public transient kotlin.reflect.a reflected; //lazily computed by b()

    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean f;

	/**
	 * The owner stays null here, so c() returns null.
	 */
	public b()
	{
		receiver = a.a;
		owner = null;
		name = null;
		signature = null;
		f = false;
	}

    /**
     * Owner, name and signature are fixed. Only the receiver and f vary per instance.
     */
    public b(Object receiver, boolean f)
    {
        this.receiver = receiver;
		this.owner = l.class;
		this.name = "classSimpleName";
		this.signature = "getClassSimpleName(Ljava/lang/Object;)Ljava/lang/String;";
		this.f = f;
    }

	public abstract kotlin.reflect.a b();

    /** Returns the owner of this reference, or null when there is no owner class */
    public final kotlin.reflect.c c()
    {
        Class owner = this.owner;
        if (owner == null) return null;
        // When f is true, the owner is wrapped in g. Otherwise it goes through j.a.
        if (f) return new g(owner);
        return j.a(owner);
    }
}
