/*
 * Gives bound references value equality. Against another i_2, equals compares the owner from c(),
 * name, signature and receiver. Any other kotlin.reflect.d is compared with the cached b() result.
 * hashCode mixes owner, name and signature but not receiver, so references differing only in
 * receiver share a hash yet stay unequal. toString delegates to b() unless b() returns this, as in
 * h, which gives a fixed "property" text.
 */
package kotlin.jvm.internal;

public abstract class i_2 extends b implements kotlin.reflect.d
{
	public i_2() { }

	/**
	 * super(receiver, true) fixes owner to l.class along with the name and signature, and the true
	 * flag makes c() return a new g.
	 */
	public i_2(Object receiver)
    {
        super(receiver, true);
    }

    @Override public final boolean equals(Object other)
    {
        if (other == this) return true;
        if (other instanceof i_2)
        {
            i_2 that = (i_2) other;
            return c().equals(that.c())
            && name.equals(that.name)
            && signature.equals(that.signature)
            && e.a(receiver, that.receiver);
        }
        else if (other instanceof kotlin.reflect.d)
        {
            // Any other kotlin.reflect.d is compared against the result of b(), which is computed
            // once and cached in reflected.
            kotlin.reflect.a reflected = this.reflected;
            if (reflected == null)
            {
                reflected = this.reflected = b();
            }
            return other.equals(reflected);
        }
        else
        {
            return false;
        }
    }

    @Override public final int hashCode()
    {
        return ((c().hashCode() * 31)
            + name.hashCode()) * 31 + signature.hashCode();
    }

    @Override public final String toString()
    {
        kotlin.reflect.a reflected = this.reflected;
        if (reflected == null)
        {
            reflected = this.reflected = b();
        }
        if (reflected != this)
        {
            return reflected.toString();
        }
        return "property "
            + name
            + " (Kotlin reflection is not available)";
    }

}
