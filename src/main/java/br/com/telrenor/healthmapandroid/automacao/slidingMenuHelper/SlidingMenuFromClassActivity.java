package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper;

import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass.ActivityBase;

/**
 * The screens whose sliding menu is built in code (SlidingMenuList); all of it is in ActivityBase.
 */
public class SlidingMenuFromClassActivity extends ActivityBase {
}
