package br.gov.bradebex.esus.cds.transport.dto.cadastroindividual;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IdentificacaoUsuarioCidadaoTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private String cnsResponsavelFamiliar;

	private String cpfResponsavelFamiliar;
}
