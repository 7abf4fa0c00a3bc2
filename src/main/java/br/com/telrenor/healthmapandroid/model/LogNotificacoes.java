/*
 * Holds one notification log entry: the action code, when it was recorded, the alert's planned
 * date kept as text, a type and a description. The nested interfaces supply the fixed strings
 * meant for tipo and descricao, and toString flattens an entry into one semicolon-separated line.
 */
package br.com.telrenor.healthmapandroid.model;

import java.util.Date;

public class LogNotificacoes {
	private int codigoAcao;
	private Date data;
	private String dataPrevistaAlerta;
	private String descricao;
	private String tipo;
	
	public interface Tipos{
		public final static String OK = "Ok";
		public final static String ERRO = "Erro";
	}
	
	public interface Descricoes{
		public final static String NOVA_ACAO = "Nova Acao (GCM)";
		public final static String ALARME_CRIADO = "Alarme Criado";
		public final static String ALARME_CANCELADO = "Alerme Cancelado";
		public final static String ALARME_EXIBIDO = "Notificacao Exibida";
		public final static String ALARME_EXCEDEU_LIMITE = "Alarme Nao Criado (excedeu 50 alarms)";
		public final static String NOTIFICATION_BROADCAST_RECEIVER = "Chamou o Broadcast dos alertas";
	}

	public int getCodigoAcao() {
		return codigoAcao;
	}

	public void setCodigoAcao(int codigoAcao) {
		this.codigoAcao = codigoAcao;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getDataPrevistaAlerta() {
		return dataPrevistaAlerta;
	}

	public void setDataPrevistaAlerta(String dataPrevistaAlerta) {
		this.dataPrevistaAlerta = dataPrevistaAlerta;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Override
	public String toString() {
		// Fields appear in the order code, date, planned date, type, description, so type comes
		// before description unlike the field order; null fields print as "null" and the Date uses
		// its default toString.
		return codigoAcao + ";" + data + ";" + dataPrevistaAlerta + ";" + tipo + ";" + descricao;
	}
	
    public void writeLog() {
    }
	
}
