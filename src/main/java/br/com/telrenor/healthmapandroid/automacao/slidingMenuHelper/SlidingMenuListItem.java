package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * Data for one sliding menu row; type selects the row layout in SlidingMenuListAdapter.
 */
public class SlidingMenuListItem{
	/**
	 * Tipos de itens
	 * 0 - normal
	 * 1 - pontuação
	 * 2 - usuario
	 * 3 - separador
	 * 4 - chat
	 * */
	public static final int ITEM_NORMAL = 0;
	/**
	 * The adapter builds rows only for these five values.
	 */
	public static final int ITEM_PONTUACAO = 1;
	public static final int ITEM_USUARIO = 2;
	public static final int ITEM_SEPARADOR = 3;
	public static final int ITEM_CHAT = 4;
	private int type;

	private int Id;
    private String Name;
    //recurso de imagem (0 se não houver)
    private int IconResourceId;
    
    //id extra para identificar itens dinamicos que geram o mesmo item no menu
    private int dynamicId;
    //drawable associado a um icone se tiver
    private Drawable icondrawable;
    
    //indica se deve mostrar a splash screen ao clicar
    private boolean onClickShowSplashScreen;
    
    //outros atributos para itens com valores de status como pontuação, usuario, e mini seta
    private int miniIconResourceId;
    
    //parametros extras que podem ser fornecidos para uso em eventos do menu
    private Bundle extraParam;
    
    //subtitulo
    private String subTitle;
    
    // descrição do titulo, se existir, pontuação por exemplo
    private String titleDesc;
    
    //cor do titulo do valor
    private int titleDescColor;
    
    /**
     * Leaves every field at its default: type 0 (ITEM_NORMAL), no icon, no text, no splash flag.
     */
    public SlidingMenuListItem()
    {
        
    }
    

	/**
	 * itemparams
	 * 0 - type
	 * 1 - id
	 * 2 - title
	 * 3 - resource id image
	 * 4 - moreicon resource image
	 * 5 - flag for display splash screen on click
	 * 6 - id dinamico
	 * */
	public SlidingMenuListItem(int type, int Id, String Name, int iconResourceId, int miniIconResourceId, boolean onClickShowSplashScreen, int dynamicId)
	{
		// Subtitle, title description and drawable stay null, and titleDescColor stays 0.
		this.Id =  Id;
		this.Name = Name;
		this.IconResourceId = iconResourceId;
		this.type = type;
		this.miniIconResourceId = miniIconResourceId;
		this.onClickShowSplashScreen = onClickShowSplashScreen;
		this.dynamicId = dynamicId;
	}
	

	/**
	 * itemparams
	 * 0 - type
	 * 1 - id
	 * 2 - title
	 * 3 - resource id image
	 * 4 - subtitle
	 * 5 - additional data
	 * 6 - moreicon resource image
	 * 7 - flag for display splash screen on click
	 * 8 - id dinamico
	 * */
	public SlidingMenuListItem(int type, int Id, String Name, int iconResourceId, String subtitle, String additionalData, int miniIconResourceId, boolean onClickShowSplashScreen, int dynamicId)
	{
		this.Id =  Id;
		this.Name = Name;
		this.IconResourceId = iconResourceId;
		this.type = type;
		this.subTitle = subtitle;
		// The extra data is what shows in the title value view of score and user rows.
		this.titleDesc = additionalData;
		this.miniIconResourceId = miniIconResourceId;
		this.icondrawable = null;
		this.onClickShowSplashScreen = onClickShowSplashScreen;
		this.dynamicId = dynamicId;
	}


	public Bundle getExtraParam() {
		return extraParam;
	}


	public void setExtraParam(Bundle extraParam) {
		this.extraParam = extraParam;
	}


	public boolean isOnClickShowSplashScreen() {
		return onClickShowSplashScreen;
	}


	public void setOnClickShowSplashScreen(boolean onClickShowSplashScreen) {
		this.onClickShowSplashScreen = onClickShowSplashScreen;
	}


	//Sets
	/**
	 * Configura o subtitulo.
	 * @param subTitle
	 */
	public void setSubTitle (String subTitle)
	{
		this.subTitle = subTitle;
	}
	
	/**
	 * 0 means no custom colour; the adapter then keeps the layout colour.
	 */
	public void setTitleDescColor(int titleDescColor)
	{
		this.titleDescColor = titleDescColor;
	}
	
	/**
	 * Configura o drawable instanciado.
	 * @param icondrawable
	 */
	public void setIconDrawable (Drawable icondrawable)
	{
		// When set, this takes precedence over IconResourceId in the adapter.
		this.icondrawable = icondrawable;
	}
	
	/**
	 * Configura a descrição do titulo.
	 * @param titleDesc
	 */
	public void setTitleDesc (String titleDesc)
	{
		this.titleDesc = titleDesc;
	}
	
	/**
	 * Configura o id do resource do icone do menu.
	 * @param iconResourceId
	 */
	public void setIconResourceId (int iconResourceId)
	{
		// 0 means no icon resource.
		this.IconResourceId = iconResourceId;
	}
	
	/**
	 * Id extra para identificar qual de varios itens dinamicos
	 * que replicam o mesmo item no menu foi escolhido.
	 * @param dynamicId
	 */
	public void setDynamicId (int dynamicId)
	{
		// Only values above zero take part in the dynamic-item highlight.
		this.dynamicId = dynamicId;
	}
	
	//Gets
	/**
	 * Recupera o id dinamico.
	 * @return dynamicId
	 */
	public int getDynamicId ()
	{
		return this.dynamicId;
	}

	/**
	 * Recupera o drawable do icone.
	 * @return icondrawable
	 */
	public Drawable getIconDrawable ()
	{
		return this.icondrawable;
	}
	/**
	 * Recupera o subtitulo.
	 * @return subtitle
	 */
	public String getSubTitle ()
	{
		return this.subTitle;
	}
	
	/**
	 * Recupera a descrição do titulo.
	 * @return titulo desc
	 */
	public String getTitleDesc ()
	{
		return this.titleDesc;
	}
	
	/**
	 * Recupera a cor do titulo desc
	 * @return cor do titulo desc
	 */
	public int getTitleDescColor ()
	{
		return this.titleDescColor;
	}
	
	/**
	 * Recupera o id do resource do grafico do item de seta se houver
	 * @return id res do grafico
	 */
	public int getMiniIconResourceId ()
	{
		return this.miniIconResourceId;
	}

	
	/**
	 * Recupera o tipo do item.
	 * @return type
	 */
	public int getType ()
	{
		return this.type;
	}
	
	/**
	 * Recupera o Id.
	 * @return Id
	 */
	public int getId ()
	{
		return this.Id;
	}
	
	/**
	 * Recupera o nome.
	 * @return Nome
	 */
	public String getName ()
	{
		return this.Name;
	}

	/**
	 * Recupera o id associado ao recurso do icone do item do menu sliding menu.
	 * @return IconResourceId
	 */
	public int getIconResourceId ()
	{
		return this.IconResourceId;
	}
}
