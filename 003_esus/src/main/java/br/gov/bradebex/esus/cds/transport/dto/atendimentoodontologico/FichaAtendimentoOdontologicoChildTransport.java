package br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FichaAtendimentoOdontologicoChildTransport {

	private String cnsCidadao;

	private String cpfCidadao;
}
