package br.gov.bradebex.esus.cds.transport.dto.cadastroindividual;

import lombok.Getter;
import lombok.Setter;

/**
 * Cadastro individual (FCI).
 */
public class CadastroIndividualTransport {

	@Getter
	@Setter
	private IdentificacaoUsuarioCidadaoTransport identificacaoUsuarioCidadao;

	/** Versão do leiaute da ficha (tb_dado_transp.nu_versao_dado_serializado). */
	@Setter
	private String versao;
}
