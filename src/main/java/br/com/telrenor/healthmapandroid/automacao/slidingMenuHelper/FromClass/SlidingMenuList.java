/*
 * Assembles the rows of the sliding menu for the current session and defines the negative ids that
 * SlidingMenuBuilderBase.onListItemClick switches on. getSlidingMenu reads the user with
 * User.getUser, and without one it returns just a header row. With a user it appends the header,
 * an optional score row, fixed entries, one row per Ricsd record and a closing security and
 * version section. The score and risk lookups each sit in their own try block. A failure there is
 * logged through Util.treatException, and the rest of the menu is still built.
 */
package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.SlidingMenuListItem;
import br.com.telrenor.healthmapandroid.neg.Nvlpr;
import br.com.telrenor.healthmapandroid.neg.Ricsd;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;
import java.util.List;

public final class SlidingMenuList
{
    
    public static final String TAG = "SlidingMenuList";
    
    
    /**
     * These ids are the case labels of the switch in onListItemClick, so they must stay distinct;
     * duplicate constant labels would not compile.
     */
    public static final int MENU_USUARIO                 = -1; //Meu Perfil

    public static final int MENU_PONTUACAO               = -2; //Pontuacao
    public static final int MENU_AUTENTICACAO            = -14;
    public static final int MENU_MEU_PERFIL              = -3;
    public static final int MENU_MENSAGENS               = -4; //Mensagem Paciente X Medico
    public static final int MENU_PLANO_ACAO              = -5; //Atividades a fazer, Plano de acao...etc
    public static final int MENU_ALERTAS                 = -6; //Alertas Gerados Pelo Sistema
    public static final int MENU_DICAS_SAUDE             = -7; //Dicas Gerais de saude
    public static final int MENU_CARDIOVASCULAR          = -8; //Cardiovascular
    public static final int MENU_AMBULATORIAL            = -9; //Ambulatorial
    public static final int MENU_LOGOFF                  = -10; //Logoff
    public static final int MENU_RISCO_GENERICO          = -11;
    /**
     * Unlike the other ids, this one is not final. It can be changed through setMENU_DYNICAMIC,
     * and it cannot serve as a case label in a switch.
     */
    public static int MENU_DYNICAMIC_ID = -13;
    public static final int MENU_SEPARADOR               = -12;

    public static int getMENU_DYNICAMIC_ID()
    {
        return MENU_DYNICAMIC_ID;
    }

    public static void setMENU_DYNICAMIC(int MENU_DYNICAMIC)
    {
        SlidingMenuList.MENU_DYNICAMIC_ID = MENU_DYNICAMIC;
    }


    /**
     * Returns a new list on each call. The first row is always a header with id MENU_USUARIO,
     * whether or not a user is found.
     */
    public static final List<SlidingMenuListItem> getSlidingMenu(Activity activity)
    {

        //Sessao de usuario
        User user = User.getUser(activity, "AC");

        // These defaults fill the header when no user session exists: the "not identified" title,
        // an empty subtitle and a null icon.
        String dsUser = "Usu\u00e1rio n\u00e3o identificado";
        String dsUserSubTitle = "";
        Drawable drawUser = null;

        List<SlidingMenuListItem> list = new ArrayList<SlidingMenuListItem>();

        //Menu completo apenas com usuario identificado
        if (user != null)
        {
            dsUser = user.getDS_USER();
            drawUser = user.getProfileImage(activity);
            dsUserSubTitle = user.getDS_USER_EMAIL();

            SlidingMenuListItem smli = new SlidingMenuListItem(2, MENU_USUARIO, dsUser, 0, 0, false, 0);

            smli.setIconDrawable(drawUser);
            smli.setSubTitle(dsUserSubTitle);

            list.add(smli);

            //Pontuacao
            try
            {
                //Nivel do Paciente
                Nvlpr nvlpr = Nvlpr.getNvlpr(activity);

                // There is no score row when there is no Nvlpr record. A null drawable leaves the
                // icon the item had from construction.
                if (nvlpr != null)
                {
                    SlidingMenuListItem _smli = null;

                    _smli = new SlidingMenuListItem(1, MENU_PONTUACAO, "Pontua\u00e7\u00e3o", 0 , 0, false, 0);

                    Drawable drw = nvlpr.getDrawable(activity);

                    if (drw != null)
                        _smli.setIconDrawable(drw);

                    _smli.setTitleDesc(Util.verifyNull(nvlpr.getNmNvlpr()).toUpperCase());
                    _smli.setTitleDescColor(activity.getResources().getColor(R.color.font_color_title_desc_value_nvlpr));
                    // A percentage of "75" gives "com 75% de aproveitamento"; "0" is passed to
                    // Util.verifyNull as the fallback.
                    _smli.setSubTitle("com " + Util.verifyNull(nvlpr.getNoNvlprPorcentagem(), "0") + "% de aproveitamento");
                    list.add(_smli);
                }

            } catch (Exception e)
            {
                Util.treatException(e, TAG, "getSlidingMenu: Nvlpr", "");
            }


            //Meu Perfil
            list.add(new SlidingMenuListItem(0, MENU_MEU_PERFIL, "Meu Perfil", R.drawable.ic_navdraw_folderpersonal, R.drawable.ic_navdraw_onit_shortcut, true, 0));


            //Mensagens
            list.add(new SlidingMenuListItem(4, MENU_MENSAGENS, "Mensagens", R.drawable.ic_navdraw_speechbubble4, R.drawable.ic_navdraw_next_shortcut, true, 0));


            //Plano de Acao
            list.add(new SlidingMenuListItem(0, MENU_PLANO_ACAO, "Plano de A\u00e7\u00e3o", R.drawable.ic_navdraw_graph2, R.drawable.ic_navdraw_next_shortcut, false, 0));


            //Alertas
            list.add(new SlidingMenuListItem(0, MENU_ALERTAS, "Alertas", R.drawable.ic_navdraw_megaphone, R.drawable.ic_navdraw_next_shortcut, true, 0));


            //Dicas de saude
            list.add(new SlidingMenuListItem(0, MENU_DICAS_SAUDE, "Dicas de Sa\u00FAde", R.drawable.ic_navdraw_alert2, R.drawable.ic_navdraw_next_shortcut, true, 0));

            try
            {
                //Riscos dinamicos
                ArrayList<Ricsd> arr = Ricsd.getAllRicsd(activity);

                // The risks separator is added only when at least one risk exists, so a null or
                // empty result leaves no empty section.
                if (arr != null && arr.size() > 0)
                {
                    list.add(new SlidingMenuListItem(3, MENU_SEPARADOR, "RISCOS A SA\u00DADE", 0, 0, false, 0));

                    SlidingMenuListItem _smli = null;

                    for (Ricsd ricsd : arr)
                    {
                        // Every risk row shares MENU_RISCO_GENERICO as its id. The risk's code
                        // goes in as the last constructor argument and, below, as the "cdRicsd"
                        // string in the bundle. That string is what onListItemClick reads to open
                        // the ActRicsd screen.
                        _smli = new SlidingMenuListItem(0, MENU_RISCO_GENERICO, Util.verifyNull(ricsd.getNmRicsd()), 0, R.drawable.ic_navdraw_next_shortcut, true, Util.verifyIntNull(ricsd.getCdRicsd()));

                        Drawable drw = ricsd.getDrawable(activity);

                        if (drw != null)
                            _smli.setIconDrawable(drw);

                        Bundle b = new Bundle();
                        b.putString("cdRicsd", ricsd.getCdRicsd());

                        _smli.setExtraParam(b);

                        list.add(_smli);
                    }
                }
            } catch (Exception e)
            {
                // If the lookup fails partway through the loop, the separator and the rows already
                // added stay in the list.
                Util.treatException(e, TAG, "getSlidingMenu: Risco", "");
            }

            // Rows built with -200 have no matching case in onListItemClick, so selecting one only
            // records the id in Util.
            list.add(new SlidingMenuListItem(3, -200, "SEGURAN\u00C7A", 0, 0, false, 0));

            list.add(new SlidingMenuListItem(0, MENU_AUTENTICACAO, "Autentica\u00E7\u00E3o HiHub", R.drawable.ic_authentication, R.drawable.ic_navdraw_next_shortcut, false, 0));

            list.add(new SlidingMenuListItem(0, MENU_LOGOFF, "Logoff", R.drawable.ic_navdraw_exit, R.drawable.ic_navdraw_next_shortcut, false, 0));

            // The last row shows the app_version string followed by a fixed bracketed suffix.
            list.add(new SlidingMenuListItem(3, -200, "Vers\u00E3o: " + activity.getString(R.string.app_version) + " [154]", 0, 0, false, 0));
        } else
        {

            // This fallback header is the only row returned, so without a session there are no
            // navigation entries and no logoff.
            SlidingMenuListItem smli = new SlidingMenuListItem(2, MENU_USUARIO, dsUser, 0, 0, false, 0);

            smli.setIconDrawable(drawUser);
            smli.setSubTitle(dsUserSubTitle);

            list.add(smli);
        }

        return list;
    }
}
