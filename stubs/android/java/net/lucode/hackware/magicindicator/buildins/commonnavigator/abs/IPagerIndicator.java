// Stand-in for the MagicIndicator library's IPagerIndicator: the type of the mark under the titles.
// The navigator stand-in draws no such mark.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
