package br.gov.bradebex.esus.cds.transport.dto.procedimento;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FichaProcedimentoChildTransport {

	private String cnsCidadao;

	private String cpfCidadao;
}
