package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a different row layout per item type, so a row inflated for one type is never reused for
 * another.
 */
public class SlidingMenuListAdapter extends ArrayAdapter<SlidingMenuListItem> {

	private Context context;
	/**
	 * Replaced by the constructor's list, so getCount and getItem read the same list that was
	 * handed to the base adapter.
	 */
	private List<SlidingMenuListItem> slidingMenuItemsList = new ArrayList<SlidingMenuListItem>();
	private int rowViewResourceId;

	//atributos comuns
	private Drawable slidingMenuItemIconDrawable;
	/**
	 * These view fields are overwritten on every getView call and hold only the views of the last
	 * row built; read them as per-call locals.
	 */
	private ImageView slidingMenuItemIcon;
	private TextView slidingMenuItemName;
	private ImageView slidingMenuItemMiniIcon;
	
	//atributos tipo pontuação
	private TextView slidingMenuItemTitleDesc;
	private TextView slidingMenuItemSubTitle;
	
	//atributos tipo counter
	private TextView slidingMenuItemCounter;
	
     /**
      * The list is kept by reference and also passed to the base adapter.
      */
     public SlidingMenuListAdapter(Context context, int layoutResourceId, List<SlidingMenuListItem> slidingMenuItemsList) {
          super(context, layoutResourceId, slidingMenuItemsList);
          //atribui inicialização padrão
          slidingMenuItemIconDrawable = null;
        	  slidingMenuItemIcon = null;
        	  slidingMenuItemName = null;
        	  slidingMenuItemMiniIcon = null;
        	  slidingMenuItemTitleDesc = null;
        	  slidingMenuItemSubTitle = null;
        	  slidingMenuItemCounter = null;
    	  
              this.context = context;
              this.rowViewResourceId = layoutResourceId;
              this.slidingMenuItemsList = slidingMenuItemsList;
     }
     
     @Override
     public int getCount()
     {
    	 return slidingMenuItemsList.size();
     }
     
     @Override
     public SlidingMenuListItem getItem(int index)
     {
    	 return slidingMenuItemsList.get(index);
     }

     @Override
    public View getView(int position, View convertView, ViewGroup parent) {          
    	
    	//Precisa recriar pois muda o layout e se deixar aqui, ele vai considerar
    	//para todos se dar um set de layout para algum.
    	 SlidingMenuListItem slidingMenuListItem = getItem(position);
    	 // convertView is ignored, so every call inflates a fresh row.
    	 LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    	 
    	 //componentes do layout carregado
        View rowView = null;

    	 	/**
    	 	 * Dependendo da linha o layout indicado será diferente.
    	 	 * */
        //Itens que não são separadores
        if ((slidingMenuListItem.getType() == SlidingMenuListItem.ITEM_NORMAL) || (slidingMenuListItem.getType() == SlidingMenuListItem.ITEM_CHAT))
        {
        	// Normal and chat items share one layout; chat differs only by the counter badge.
        	rowView = inflater.inflate(R.layout.drawer_list_item_normal, parent, false);    
        	//atribui os componentes dependendo do layout
     	   slidingMenuItemIcon = (ImageView)rowView.findViewById(R.id.icon);
     	   slidingMenuItemName = (TextView) rowView.findViewById(R.id.title);
     	  slidingMenuItemMiniIcon = (ImageView) rowView.findViewById(R.id.miniIcon);
     	  slidingMenuItemCounter = (TextView) rowView.findViewById(R.id.counter);
        	
     	  //atribui os valores a cada um dos componentes.
         slidingMenuItemName.setText(slidingMenuListItem.getName());
         
         //recuperado o icone.
         //se o drawable está instanciado, deve atribuir o icone a partir dele
         if (slidingMenuListItem.getIconDrawable() != null)
         {
            	// A drawable takes precedence over the resource id; with neither, the icon keeps
            	// whatever the layout defines.
            	slidingMenuItemIcon.setImageDrawable(slidingMenuListItem.getIconDrawable());
         }
         else if (slidingMenuListItem.getIconResourceId() != 0) 
         {
            	slidingMenuItemIcon.setImageResource(slidingMenuListItem.getIconResourceId());
         }
         
         //Se o tipo é chat
         if ((slidingMenuListItem.getType() == SlidingMenuListItem.ITEM_CHAT) && (Util.getSlidingMenuChatCounter() > 0))
         {    	 
        	 // The counter shows only when the chat count is above zero, and it takes the place of
        	 // the mini icon.
        	 slidingMenuItemCounter.setVisibility(View.VISIBLE);
        	 // Concatenating with "" passes a String; setText(int) would treat the count as a
        	 // string resource id.
        	 slidingMenuItemCounter.setText(Util.getSlidingMenuChatCounter() + "");
        	 slidingMenuItemMiniIcon.setVisibility(View.GONE);
         }
         
         //independente do ID atribui o icone de mini seta
     	  slidingMenuItemMiniIcon.setImageResource(slidingMenuListItem.getMiniIconResourceId());

		//se tem uma view válida e ele é o selecionado altera o layout para indicar isso.
          if ((rowView != null) && (Util.mID_SLIDING_MENU_ITEM_SELECTED == slidingMenuListItem.getId()))
          {
			  //Se é a opção de itens dinamicos, só marca o item cujo id dinamico foi selecionado
			  if (Util.mID_SLIDING_MENU_ITEM_SELECTED == -11)
			  {
				  // With selected id -11, several rows share that id, so only the one whose
				  // dynamicId is above zero and equals the selected dynamic id is highlighted.
				  if (slidingMenuListItem.getDynamicId() > 0)
				  {
					  //compara se o ID do item dinamico é o mesmo
					  if (Util.mID_SLIDING_MENU_DYNAMIC_ITEM_SELECTED == slidingMenuListItem.getDynamicId())
					  {
			        	  // Same highlight as the general case below: background, text colour and
			        	  // bold; keep both in step.
			        	  rowView.setBackgroundColor(rowView.getResources().getColor(R.color.list_background_selected));
			        	  slidingMenuItemName.setTextColor(rowView.getResources().getColor(R.color.list_text_selected));
			        	  slidingMenuItemName.setTypeface(null,Typeface.BOLD);
					  }
				  }
			  }
			  else //se não é um caso especial do item selecionado
			  {
	        	  rowView.setBackgroundColor(rowView.getResources().getColor(R.color.list_background_selected));
	        	  slidingMenuItemName.setTextColor(rowView.getResources().getColor(R.color.list_text_selected));
	        	  slidingMenuItemName.setTypeface(null,Typeface.BOLD);
			  }
         }
         
         
        }
        else if ((slidingMenuListItem.getType() == SlidingMenuListItem.ITEM_PONTUACAO) || (slidingMenuListItem.getType() == SlidingMenuListItem.ITEM_USUARIO)) 
       {

        	//verifica qual layout é necessário
        	if (slidingMenuListItem.getType() ==  SlidingMenuListItem.ITEM_USUARIO)
            	rowView = inflater.inflate(R.layout.drawer_list_item_usuario, parent, false);   
        	else
            	rowView = inflater.inflate(R.layout.drawer_list_item_pontuacao, parent, false);  
            
        	//atribui os componentes dependendo do layout
     	   slidingMenuItemIcon = (ImageView)rowView.findViewById(R.id.icon);
     	   // Views come from one of two layouts, so any of them may be missing, which is why each
     	   // is null-checked below.
     	   slidingMenuItemName = (TextView) rowView.findViewById(R.id.title);         	
     	  slidingMenuItemTitleDesc = (TextView) rowView.findViewById(R.id.titleValue);   
     	  slidingMenuItemMiniIcon = (ImageView) rowView.findViewById(R.id.miniIcon);  
     	 slidingMenuItemSubTitle = (TextView) rowView.findViewById(R.id.subTitle);   
     	 
     	if (slidingMenuListItem.getType() ==  SlidingMenuListItem.ITEM_USUARIO)
     	{
             // User rows leave the icon at its layout size even when no image is set.
             if (slidingMenuItemIcon != null)
             {
                 if (slidingMenuListItem.getIconDrawable() != null)
                 {
                	 slidingMenuItemIcon.setImageDrawable(slidingMenuListItem.getIconDrawable());
                 }
                 else if (slidingMenuListItem.getIconResourceId() != 0)
                 {
                	 slidingMenuItemIcon.setImageResource(slidingMenuListItem.getIconResourceId());
                 }

             }
     	}
     	else
     	{
             if (slidingMenuItemIcon != null)
             {
            	 boolean existIcon = false;
                 //usa o drawable se houver, senão o id do recurso
                 if (slidingMenuListItem.getIconDrawable() != null)
                 {
                	 slidingMenuItemIcon.setImageDrawable(slidingMenuListItem.getIconDrawable());
                	 existIcon= true;
                 }
                 else if (slidingMenuListItem.getIconResourceId() != 0)
                 {
                	 slidingMenuItemIcon.setImageResource(slidingMenuListItem.getIconResourceId());
                	 existIcon= true;
                 }
                 
            		//***** AJUSTE **** sem icone, fixa o tamanho do componente
                 if (!existIcon)
                 {
                 	//cria parâmetros com 18dp de largura e altura
                 	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.convertDpToPx(context, 18), Util.convertDpToPx(context, 18));
                 	// New params replace the XML ones, so any RelativeLayout alignment rules on
                 	// the icon are dropped along with the size.
                 	slidingMenuItemIcon.setLayoutParams(params);
                 }
                 //*****FIM AJUSTE*****
             }
     	}
         
         //independente do ID atribui o nome
         if (slidingMenuItemName != null)
             slidingMenuItemName.setText(slidingMenuListItem.getName());
       //independente do ID atribui o icone de mini seta
         if ((slidingMenuItemMiniIcon != null) && (slidingMenuListItem.getMiniIconResourceId() != 0))
        	   slidingMenuItemMiniIcon.setImageResource(slidingMenuListItem.getMiniIconResourceId());
       //independente do ID atribui o titulo de pontuação
         if (slidingMenuItemTitleDesc != null)
         {
        	 slidingMenuItemTitleDesc.setText(slidingMenuListItem.getTitleDesc());
        	 // A colour of 0 means "not set" and keeps the layout colour, so fully transparent
        	 // cannot be chosen here.
        	 if (slidingMenuListItem.getTitleDescColor() != 0)
        		 slidingMenuItemTitleDesc.setTextColor(slidingMenuListItem.getTitleDescColor());
         }
       //independente do ID atribui o subtitulo
         if (slidingMenuItemSubTitle != null)
        	 slidingMenuItemSubTitle.setText(slidingMenuListItem.getSubTitle());
         
         
        }
        else if (slidingMenuListItem.getType() == SlidingMenuListItem.ITEM_SEPARADOR)
        {

        	rowView = inflater.inflate(R.layout.drawer_list_item_separador, parent, false);  
        	//atribui os componentes dependendo do layout
     	   slidingMenuItemName = (TextView) rowView.findViewById(R.id.title); 
     	 // Separator rows show only the name; icon and other view fields keep values from an
     	 // earlier row but are not touched.
     	 if (slidingMenuItemName != null)
    	 slidingMenuItemName.setText(slidingMenuListItem.getName());
        }
        
        return rowView;
    	 
    }

}
