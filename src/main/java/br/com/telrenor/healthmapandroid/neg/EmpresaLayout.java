package br.com.telrenor.healthmapandroid.neg;

/**
 * One image of the company's layout (table empresa_layout): its key (EMPSA_APP_LGD, _LNP, _LRP)
 * and the file it was saved to.
 */
public class EmpresaLayout {
	private String idEmpresa;
	private String chave;
	private String filepath;
	private String filename;

	public EmpresaLayout() {
	}

	public String getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(String idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
