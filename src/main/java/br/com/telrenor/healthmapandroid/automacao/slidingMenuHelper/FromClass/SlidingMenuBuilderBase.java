/*
 * Builds a SlidingMenu drawer on a FragmentActivity and turns a selected menu item into the start
 * of another activity. createSlidingMenu must run first, because it stores the activity and
 * SlidingMenu that onListItemClick later uses. It also installs a SlidingMenuListFragment that is
 * given this builder. onListItemClick switches on the item id, one of the SlidingMenuList
 * constants, and records it in Util. It then starts the matching screen and passes the id along as
 * the "id_sm" extra.
 */
package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.SlidingMenuListItem;
import br.com.telrenor.healthmapandroid.view.ActAlertas;
import br.com.telrenor.healthmapandroid.view.ActAutenticacaoHiHub;
import br.com.telrenor.healthmapandroid.view.ActChat;
import br.com.telrenor.healthmapandroid.view.ActDicasSaude;
import br.com.telrenor.healthmapandroid.view.ActLogoff;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcao;
import br.com.telrenor.healthmapandroid.view.ActRicsd;
import br.com.telrenor.healthmapandroid.view.FragmentTabHostUserProfile;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public abstract class SlidingMenuBuilderBase
{

    /**
     * Stays null until createSlidingMenu runs. Before then getSlidingMenu returns null, and the
     * MENU_PLANO_ACAO branch would fail on toggle().
     */
    protected SlidingMenu menu = null;

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";

    private static int REQUEST_CODE = 1337;
    private static String REDIRECT_URI = "http://app/callback";

    protected Activity activity;

    public void createSlidingMenu(FragmentActivity activityRef)
    {
        // onListItemClick receives only the item, so it builds its Intents and starts activities
        // through this stored activity.
        this.activity = activityRef;
        menu = new SlidingMenu(activityRef);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
        menu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(activityRef, SlidingMenu.SLIDING_WINDOW);
        menu.setClickable(true);
        // The menu layout is set before the transaction below because it supplies the
        // R.id.sliding_menu_frame container that the fragment is placed into.
        menu.setMenu(R.layout.sliding_menu_frame);

        SlidingMenuListFragment slidingMenuListFragment = new SlidingMenuListFragment();

        // The fragment keeps a reference back to this builder and its onListItemClick.
        slidingMenuListFragment.setMenuBuilder(this);

        // commit() schedules the replacement rather than running it at once, so the list fragment
        // appears on a later pass of the main thread.
        activityRef.getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu_frame, slidingMenuListFragment).commit();
    }

    public SlidingMenu getSlidingMenu()
    {
        return this.menu;
    }


    /**
     * Every item id is written to Util.mID_SLIDING_MENU_ITEM_SELECTED before the switch, even ids
     * that match no case. For example, the -200 section rows built by SlidingMenuList pass through
     * the switch without starting anything.
     */
    public void onListItemClick(SlidingMenuListItem selectedSlidingMenuListItem)
    {
        Intent intEvent = null;


        Util.mID_SLIDING_MENU_ITEM_SELECTED = selectedSlidingMenuListItem.getId();

        switch (selectedSlidingMenuListItem.getId())
        {
            // MENU_USUARIO and MENU_MEU_PERFIL open the same FragmentTabHostUserProfile screen;
            // only the "id_sm" extra tells the two entries apart.
            case SlidingMenuList.MENU_USUARIO: //Perfil de user
                intEvent = new Intent(activity.getBaseContext(), FragmentTabHostUserProfile.class);
                intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                activity.startActivity(intEvent);
                break;

            case SlidingMenuList.MENU_MEU_PERFIL: //Meu perfil
                intEvent = new Intent(activity.getBaseContext(), FragmentTabHostUserProfile.class);
                intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                activity.startActivity(intEvent);
                break;

            case SlidingMenuList.MENU_AMBULATORIAL: //Ambulatorial
                break;

            case SlidingMenuList.MENU_CARDIOVASCULAR: //Cardiovascular
                break;

            case SlidingMenuList.MENU_ALERTAS: //Alertas
                intEvent = new Intent(activity.getBaseContext(), ActAlertas.class);
                intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                activity.startActivity(intEvent);
                break;

            case SlidingMenuList.MENU_DICAS_SAUDE: //Dicas de saude
                intEvent = new Intent(activity.getBaseContext(), ActDicasSaude.class);
                intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                activity.startActivity(intEvent);
                break;

            case SlidingMenuList.MENU_PONTUACAO: //Pontuacao
                break;

            case SlidingMenuList.MENU_PLANO_ACAO: //Plano de acao
                // This is the only branch that toggles the drawer before leaving, and it relies on
                // createSlidingMenu having set menu.
                this.getSlidingMenu().toggle();
                intEvent = new Intent(activity.getBaseContext(), ActPlanoAcao.class);
                intEvent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // reuse a running instance, clearing the activities above it
                intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                activity.startActivity(intEvent);
                break;

            case SlidingMenuList.MENU_MENSAGENS: //Mensagem Paciente X Medico
                intEvent = new Intent(activity.getBaseContext(), ActChat.class);
                intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                activity.startActivity(intEvent);
                break;

            case SlidingMenuList.MENU_LOGOFF: //Logoff
                intEvent = new Intent(activity.getBaseContext(), ActLogoff.class);
                intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                activity.startActivity(intEvent);
                break;

            case SlidingMenuList.MENU_RISCO_GENERICO: //Riscos
                String cdRicsd = null;
                String width   = null;
                String height  = null;

                // All dynamic risk rows share MENU_RISCO_GENERICO, so the specific risk comes from
                // the item's Bundle. In the items built by SlidingMenuList, that bundle carries
                // only "cdRicsd". Width and height then read as null and are forwarded as null
                // extras.
                Bundle b = selectedSlidingMenuListItem.getExtraParam();

                if (b != null)
                {
                    cdRicsd = b.getString("cdRicsd");
                    width = b.getString("width");
                    height = b.getString("height");

                }

                // A missing bundle, an absent key or an empty code all reach the else branch.
                // There no activity starts, and a short error toast is shown instead.
                if (cdRicsd != null && !cdRicsd.isEmpty())
                {

                    // Records which risk was chosen, after conversion by Util.verifyIntNull,
                    // alongside the generic id saved at the top of the method.
                    br.com.telrenor.healthmapandroid.automacao.Util.mID_SLIDING_MENU_DYNAMIC_ITEM_SELECTED = br.com.telrenor.healthmapandroid.automacao.Util.verifyIntNull(cdRicsd);

                    intEvent = new Intent(activity.getBaseContext(), ActRicsd.class);
                    intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                    intEvent.putExtra("cdRicsd", cdRicsd);

                    intEvent.putExtra("width", width);
                    intEvent.putExtra("height", height);
                    activity.startActivity(intEvent);

                }
                else
                {
                    CToast.show(activity.getBaseContext(), "Ocorreu um erro na opera\u00e7\u00e3o.", Toast.LENGTH_SHORT);
                }
                break;

            case SlidingMenuList.MENU_AUTENTICACAO:

                intEvent = new Intent(activity.getBaseContext(), ActAutenticacaoHiHub.class);
                intEvent.putExtra("id_sm", selectedSlidingMenuListItem.getId());
                activity.startActivity(intEvent);

                break;
        }
    }
}
