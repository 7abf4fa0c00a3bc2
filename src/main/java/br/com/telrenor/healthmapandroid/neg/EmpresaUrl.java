package br.com.telrenor.healthmapandroid.neg;

/**
 * One address of the company chosen by token (table empresa_url): the environment (Ambiente), the
 * key (Chave, e.g. HOST) and the value, the base URL of the company's server.
 */
public class EmpresaUrl {

	/** The keys the app reads; each name is the server's Chave text. */
	public enum CHAVE { HOST }

	/** The environments the app reads; each name is the server's Ambiente text. */
	public enum AMBIENTE { PRD }

	private String idEmpresa;
	private String ambiente;
	private String chave;
	private String valor;
	private String cdEmpresaExtrn;

	public EmpresaUrl() {
	}

	public void setIdEmpresa(String idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getCdEmpresaExtrn() {
		return cdEmpresaExtrn;
	}

	public void setCdEmpresaExtrn(String cdEmpresaExtrn) {
		this.cdEmpresaExtrn = cdEmpresaExtrn;
	}
}
