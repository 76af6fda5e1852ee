package kotlin.jvm.internal;

public abstract class i_2 extends b implements kotlin.reflect.d
{
	public i_2() { }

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
            // Two references are equal when owner, name, signature and receiver all match.
            return c().equals(that.c())
            && d_3.equals(that.d_3)
            && e_3.equals(that.e_3)
            && e.a(b_3, that.b_3);
        }
        else if (other instanceof kotlin.reflect.d)
        {
            // Any other kotlin.reflect.d is compared against the result of b(), which is computed
            // once and cached in a_4.
            kotlin.reflect.a reflected = this.a_4;
            if (reflected == null)
            {
                reflected = this.a_4 = b();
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
        // The receiver is left out of the hash. Equal objects still hash alike, because equals
        // also requires owner, name and signature to match.
        return ((c().hashCode() * 31)
            + d_3.hashCode()) * 31 + e_3.hashCode();
    }

    @Override public final String toString()
    {
        kotlin.reflect.a reflected = this.a_4;
        if (reflected == null)
        {
            reflected = this.a_4 = b();
        }
        // When b() returns this object, the fixed text is used instead of calling toString on it
        // again.
        if (reflected != this)
        {
            return reflected.toString();
        }
        return "property "
            + d_3
            + " (Kotlin reflection is not available)";
    }

}
