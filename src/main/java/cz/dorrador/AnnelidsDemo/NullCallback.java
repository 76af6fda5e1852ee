/*
 * A RewardedCallback that adds nothing, used as the rewarded loader's callback.
 */
package cz.dorrador.AnnelidsDemo;

public final class NullCallback implements RewardedAdLoader.RewardedCallback
{
}
