/*
 * Concrete builder that keeps the base routing unchanged, passing every selected item straight to
 * SlidingMenuBuilderBase.onListItemClick.
 */
package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass;

import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.SlidingMenuListItem;

public class SlidingMenuBuilderConcrete extends SlidingMenuBuilderBase
{
    
    @Override
    public void onListItemClick(SlidingMenuListItem selectedSlidingMenuListItem)
    {
        super.onListItemClick(selectedSlidingMenuListItem);
    }
}
